/*
 * A text paired with a checked flag, which starts false.
 */
package com.alvato.model;

/**
 * One checkable option of a filter tab.
 */
public class FilterItem {

    private String itemText;
    private boolean isChecked;

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
