/*
 * Plain holder that setters fill and getters read; nothing is checked or copied on the way.
 */
package com.galridex.reader.entities;

/**
 * A catalogue product being added to the library; bookJsonObject holds its variant JSON text.
 */
public class BookEntity {

    private String bookId;
    private boolean productVariant;
    /**
     * Kept as text and not parsed here, so whoever reads it must parse the JSON and handle
     * malformed text.
     */
    private String bookJsonObject;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public boolean isProductVariant() {
        return productVariant;
    }

    public void setProductVariant(boolean productVariant) {
        this.productVariant = productVariant;
    }

    public String getBookJsonObject() {
        return bookJsonObject;
    }

    public void setBookJsonObject(String bookJsonObject) {
        this.bookJsonObject = bookJsonObject;
    }
}
