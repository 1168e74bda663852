package com.pelverix.model;

/**
 * One reader's reward to a book (read with Gson).
 */
public class ExcetionalSeries {
}
