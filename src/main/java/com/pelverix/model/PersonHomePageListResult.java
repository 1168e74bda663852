package com.pelverix.model;

public class PersonHomePageListResult {
}
