/*
 * Holds one purchase's summary fields plus its list of PurchaseItemEntity rows; amount and date
 * stay as text, while promoDiscount is a double.
 */
package com.galridex.reader.entities;

import java.util.ArrayList;

/**
 * One purchase (transaction) of the user, with its items.
 */
public class PurchaseHistoryEntity {

    private String transactionId;
    private String orderId;
    private String paymentMode;
    private String amount;
    private String date;
    private double promoDiscount;
    private String promoCode;
    private String items;
    /**
     * Starts as an empty list, so getPurchasedItemsList returns an empty list, not null, until a
     * setter replaces it.
     */
    private ArrayList<PurchaseItemEntity> purchasedItemsList = new ArrayList<>();

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPromoDiscount(double promoDiscount) {
        this.promoDiscount = promoDiscount;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this purchase's items.
     */
    public ArrayList<PurchaseItemEntity> getPurchasedItemsList() {
        return purchasedItemsList;
    }

    /**
     * Stores the caller's list reference itself; passing null makes the getter return null from
     * then on.
     */
    public void setPurchasedItemsList(ArrayList<PurchaseItemEntity> purchasedItemsList) {
        this.purchasedItemsList = purchasedItemsList;
    }
}
