/*
 * Declares a bare class with no fields or methods.
 */
package com.pelverix.model;

public class ReadFontItem {
}
