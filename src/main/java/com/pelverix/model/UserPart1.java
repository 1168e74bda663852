package com.pelverix.model;

public class UserPart1 {
}
