package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;

/**
 * A book the server recommends (read with Gson).
 */
public class RecommendBook extends BookItem {
}
