/*
 * Holds a cardholder's balance figures as strings, together with a list of per-merchant
 * MerchantsBalance entries. Balance, CashEquivalent and PurchasesUnderProcess start at "0" and the
 * merchant list starts empty, so an object that is only partly filled still reads as a zero
 * balance instead of null. The two status strings have no default and stay null until they are
 * set. The class is serializable with a fixed serialVersionUID.
 */
package com.drasato.epoints.model.server_models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CardholderBalance implements Serializable {
    private static final long serialVersionUID = 1987654654L;

    private String Balance = "0";

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public String getCashEquivalent() {
        return CashEquivalent;
    }

    public void setCashEquivalent(String cashEquivalent) {
        CashEquivalent = cashEquivalent;
    }

    public String getGeneralBalanceStatus() {
        return GeneralBalanceStatus;
    }

    public void setGeneralBalanceStatus(String generalBalanceStatus) {
        GeneralBalanceStatus = generalBalanceStatus;
    }

    public String getMerchantBalanceStatus() {
        return MerchantBalanceStatus;
    }

    public void setMerchantBalanceStatus(String merchantBalanceStatus) {
        MerchantBalanceStatus = merchantBalanceStatus;
    }

    public List<MerchantsBalance> getMerchantsBalances() {
        return merchantsBalances;
    }

    /**
     * The reference passed in is stored as it is, so passing null replaces the empty-list default
     * and the getter then returns null.
     */
    public void setMerchantsBalances(List<MerchantsBalance> merchantsBalances) {
        this.merchantsBalances = merchantsBalances;
    }

    private String CashEquivalent = "0";
    private String GeneralBalanceStatus;
    private String MerchantBalanceStatus;
    private List<MerchantsBalance> merchantsBalances = new ArrayList<>();

    public String getPurchasesUnderProcess() {
        return PurchasesUnderProcess;
    }

    public void setPurchasesUnderProcess(String purchasesUnderProcess) {
        PurchasesUnderProcess = purchasesUnderProcess;
    }

    private String PurchasesUnderProcess = "0";
}
