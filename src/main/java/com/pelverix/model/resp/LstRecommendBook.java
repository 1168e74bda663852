/*
 * A read-only holder for a list of RecommendBook, field books.
 */
package com.pelverix.model.resp;

import com.pelverix.model.RecommendBook;

import java.util.List;

public class LstRecommendBook {

    private List<RecommendBook> books;

    public List<RecommendBook> getBooks() {
        return books;
    }
}
