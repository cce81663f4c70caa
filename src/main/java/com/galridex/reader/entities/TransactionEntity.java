/*
 * Plain record behind one row of a transactions list: every field is a string stored as given, and
 * every getter returns null until its setter runs.
 */
package com.galridex.reader.entities;

/**
 * One transaction row of a transactions list.
 */
public class TransactionEntity {

    /**
     * Holds the picture address as given; this class loads nothing.
     */
    private String profilePicUrl;
    private String userName;
    private String userPhone;
    private String items;
    private String orderId;
    private String channel;
    private String date;
    /**
     * The amount is text here, unlike the long amounts of WalletTransactionEntity, so sums or
     * comparisons need parsing first.
     */
    private String amount;
    /**
     * Free text; no set of allowed status values is enforced in this class.
     */
    private String status;

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
