package com.pelverix.model;

/**
 * A user's reading experience level (read with Gson).
 */
public class ExperienceInfo {
}
