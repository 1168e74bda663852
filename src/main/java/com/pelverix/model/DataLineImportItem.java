package com.pelverix.model;

/**
 * One way of importing books: title, description and a drawable id for its icon.
 */
public class DataLineImportItem {

    private String title;
    private String titleDesc;
    private int imgId;

    public DataLineImportItem(String title, String titleDesc, int imgId) {
        this.title = title;
        this.titleDesc = titleDesc;
        this.imgId = imgId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleDesc() {
        return titleDesc;
    }

    public int getImgId() {
        return imgId;
    }
}
