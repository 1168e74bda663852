package com.pelverix.model;

public class VipCard {
}
