package com.pelverix.model;

public class PersonHomePageUserInfo {
}
