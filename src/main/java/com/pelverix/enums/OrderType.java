package com.pelverix.enums;

/**
 * Sort order of a book-club list; implemented by {@link PostOrderType} and {@link CommentOrderType}.
 */
public interface OrderType {
}
