/*
 * An empty class that declares no members at all.
 */
package com.pelverix.model;

public class Prize {
}
