/*
 * Holds one row as three strings with no parsing or formatting, so whatever text the server sent
 * for the date and amount is what a table shows. All three start null.
 */
package com.drasato.epoints.model.server_models;

/**
 * One row of the last visits tables: date, branch and amount, all kept as received.
 */
public class TransactionDetail {
    private String date;
    private String merchantName;
    private String amount;

    public TransactionDetail() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
