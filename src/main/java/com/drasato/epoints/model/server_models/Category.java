/*
 * Holds a category id and name set by the loader; DataManager compares merchants' category ids
 * against getCategoryId when filtering by category.
 */
package com.drasato.epoints.model.server_models;

/**
 * Merchant category, one tab of the stores screens.
 */
public class Category {
    private int categoryId;
    private String categoryName;

    public Category() {
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
