/*
 * Plain record of one wallet entry whose expiry date is never null: the field starts empty and the
 * setter turns null into an empty string.
 */
package com.galridex.reader.entities;

/**
 * One wallet transaction; the expiry date is empty when the credit does not expire.
 */
public class WalletTransactionEntity {

    private String title;
    private String date;
    private String expiryDate = "";
    /**
     * Amount and closing balance are whole numbers in a long, not decimals.
     */
    private long amount;
    private long closingBalance;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        // Callers can therefore test isEmpty() without a null check.
        this.expiryDate = expiryDate == null ? "" : expiryDate;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getClosingBalance() {
        return closingBalance;
    }

    public void setClosingBalance(long closingBalance) {
        this.closingBalance = closingBalance;
    }
}
