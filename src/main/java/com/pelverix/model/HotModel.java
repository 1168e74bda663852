package com.pelverix.model;

import java.util.List;

/**
 * A card of the hot (store front) page (read with Gson): its type (which rows it shows, see
 * com.pelverix.adapter.HotAdapter), an optional header, the analytics data, and the content its
 * type shows: books, feature tiles, recommendation lines, a banner or a category.
 */
public class HotModel {

    private int type;

    private HotModelByCardTitle cardTitle;

    private HotStat stat;

    private List<Book> books;

    private List<JXImageItem> images;

    private List<RecommodBean> recommends;

    private JXBanner banner;

    private BigCategory category;

    public int getType() {
        return type;
    }

    public HotModelByCardTitle getCardTitle() {
        return cardTitle;
    }

    public HotStat getStat() {
        return stat;
    }

    public List<Book> getBooks() {
        return books;
    }

    public List<JXImageItem> getImages() {
        return images;
    }

    public List<RecommodBean> getRecommends() {
        return recommends;
    }

    public JXBanner getBanner() {
        return banner;
    }

    public BigCategory getCategory() {
        return category;
    }
}
