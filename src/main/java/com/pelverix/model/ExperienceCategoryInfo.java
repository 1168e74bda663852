package com.pelverix.model;

/**
 * A category a user reads most (read with Gson).
 */
public class ExperienceCategoryInfo {
}
