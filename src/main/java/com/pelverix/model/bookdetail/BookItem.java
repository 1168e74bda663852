package com.pelverix.model.bookdetail;

import java.util.List;

/**
 * A book as the book-detail, comment and recommendation lists show it (read with Gson; the field
 * names are the JSON keys). img is a cover path relative to the CDN.
 */
public class BookItem {

    private String id;
    private String title;
    private String author;
    private String desc;
    private String img;
    private List<String> tags;
    private List<String> categories;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }
}
