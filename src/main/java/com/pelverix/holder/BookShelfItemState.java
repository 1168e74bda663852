package com.pelverix.holder;

/**
 * State of a bookshelf cell: whether the shelf is in edit mode and whether this cell is checked.
 */
public class BookShelfItemState {

    private final boolean editMode;

    private final boolean checked;

    public BookShelfItemState(boolean editMode, boolean checked) {
        this.editMode = editMode;
        this.checked = checked;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isChecked() {
        return checked;
    }
}
