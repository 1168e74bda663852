package com.pelverix.model;

public class RecommendBook {
}
