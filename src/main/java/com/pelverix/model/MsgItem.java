/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.pelverix.model;

public class MsgItem {
}
