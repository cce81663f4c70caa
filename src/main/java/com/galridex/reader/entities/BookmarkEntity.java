/*
 * Plain bookmark record: each setter stores its value unchanged and each getter returns it, with
 * no checks on ids, page range or date format.
 */
package com.galridex.reader.entities;

/**
 * A bookmarked PDF page.
 */
public class BookmarkEntity {

    private String id;
    private String itemId;
    private String itemTitle;
    private String notes;
    /**
     * A primitive int, so a page that was never set reads as 0 rather than null, and nothing ties
     * it to the document's page count.
     */
    private int pageNumber;
    /**
     * Stored exactly as the text given; nothing in this class parses it or orders by it.
     */
    private String createdDate;
    private String thumbnailUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
