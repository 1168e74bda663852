package com.pelverix.model;

public class PersonHomePageResult {
}
