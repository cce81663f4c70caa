/*
 * Plain record of one server notification: setters store each text field as given, getters return
 * it, and every field is null until its setter runs.
 */
package com.galridex.reader.entities;

/**
 * One notification as the server lists it.
 */
public class NotificationEntity {

    private String title;
    private String message;
    private String category;
    private String link;
    /**
     * link and subLink are independent strings; nothing here checks that either is set or that one
     * depends on the other.
     */
    private String subLink;
    /**
     * Stored as a plain string; loading any image is left to the caller.
     */
    private String customImage;
    private String courseType;
    /**
     * Kept as the server's text; no parsing or time zone handling happens in this class.
     */
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSubLink() {
        return subLink;
    }

    public void setSubLink(String subLink) {
        this.subLink = subLink;
    }

    public String getCustomImage() {
        return customImage;
    }

    public void setCustomImage(String customImage) {
        this.customImage = customImage;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
