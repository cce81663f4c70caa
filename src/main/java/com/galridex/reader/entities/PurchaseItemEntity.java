/*
 * Plain record of one purchased item, with prices, quantity and ids kept as text and only the
 * discount held as a number.
 */
package com.galridex.reader.entities;

/**
 * One item of a purchase.
 */
public class PurchaseItemEntity {

    private String id;
    private String title;
    private String type;
    private String quantity;
    /**
     * price and mrp are strings, so any arithmetic with them needs the caller to parse them first.
     */
    private String price;
    /**
     * A boxed Double, so it is null when no discount was set; unboxing that into a double throws
     * NullPointerException.
     */
    private Double discount;
    private String mrp;
    private String pubProductId;
    private String eid;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public void setPubProductId(String pubProductId) {
        this.pubProductId = pubProductId;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }
}
