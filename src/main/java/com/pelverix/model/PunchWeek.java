package com.pelverix.model;

public class PunchWeek {
}
