package com.pelverix.model;

import java.util.List;

/**
 * One page of the rewards readers gave a book (read with Gson): count is the number of readers,
 * num the gold they gave in all.
 */
public class BookRewards {

    private boolean end;
    private int count;
    private int num;
    private List<ExcetionalSeries> rewards;

    public boolean isEnd() {
        return end;
    }

    public int getCount() {
        return count;
    }

    public int getNum() {
        return num;
    }

    public List<ExcetionalSeries> getRewards() {
        return rewards;
    }
}
