package com.pelverix.model;

/**
 * A user's reading time for one period (read with Gson).
 */
public class ExperienceReadTimeInfo {
}
