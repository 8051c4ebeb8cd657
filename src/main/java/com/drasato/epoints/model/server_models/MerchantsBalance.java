/*
 * Serializable record of one merchant balance: a numeric balance and pending purchases, a cash
 * equivalent string, the merchant's id and name, a card type logo, and an add-card flag. The
 * flag's named values are the three ADD_CARD_FLAG constants.
 */
package com.drasato.epoints.model.server_models;

import java.io.Serializable;

public class MerchantsBalance implements Serializable {
    public MerchantsBalance(){

    }
    private static final long serialVersionUID = 1987987987L;
    public static int ADD_CARD_FLAG_BOTH = 1,
    ADD_CARD_FLAG_PHYSICAL = 2,
    ADD_CARD_FLAG_VIRTUAL = 3;

    /**
     * Defaults to 0, which matches none of the constants 1, 2 and 3, until setAddCardFlag is
     * called.
     */
    private int AddCardFlag;

    public String getCardTypeLogo() {
        return CardTypeLogo;
    }

    public void setCardTypeLogo(String cardTypeLogo) {
        CardTypeLogo = cardTypeLogo;
    }

    private String CardTypeLogo;

    public long getMerchantId() {
        return MerchantId;
    }

    /**
     * Widens the int into the long field.
     */
    public void setMerchantId(int merchantId) {
        this.MerchantId = merchantId;
    }
    /**
     * Parses with Long.parseLong, so "1234" stores 1234. Null or non-numeric text throws
     * NumberFormatException and keeps the old id.
     */
    public void setMerchantId(String merchantId) {
        this.MerchantId = Long.parseLong(merchantId);
    }

    private long MerchantId;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * Starts at 0.0, as does purchasesUnderProcess.
     */
    private double balance;

    public String getCashEquivalent() {
        return cashEquivalent;
    }

    public void setCashEquivalent(String cashEquivalent) {
        this.cashEquivalent = cashEquivalent;
    }

    private String cashEquivalent;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    private String merchantName;

    public double getPurchasesUnderProcess() {
        return purchasesUnderProcess;
    }

    public void setPurchasesUnderProcess(double purchasesUnderProcess) {
        this.purchasesUnderProcess = purchasesUnderProcess;
    }

    private double purchasesUnderProcess;

    public int getAddCardFlag() {
        return AddCardFlag;
    }

    public void setAddCardFlag(int AddCardFlag) {
        this.AddCardFlag = AddCardFlag;
    }
}
