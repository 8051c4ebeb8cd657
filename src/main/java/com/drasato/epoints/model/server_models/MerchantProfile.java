/*
 * Serializable holder for a merchant's detailed profile: balance figures kept as strings, flags
 * for offer, card and reward, a banner and logo, and lists of card type points, branches and
 * offers. Nearly every member reads or writes one field as is. setOwnerID is the one member that
 * converts, accepting either an int or a numeric string.
 */
package com.drasato.epoints.model.server_models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantProfile implements Serializable {

    /**
     * Fixed value that lets stored serialized profiles load again after recompiling, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = -387517627562054115L;

    public MerchantProfile(){
    }

    public int getOwnerID() {
        return OwnerID;
    }

    public void setOwnerID(int ownerID) {
        this.OwnerID = ownerID;
    }

    /**
     * Parses the string with Integer.parseInt, so "17" stores 17. Null or "17.5" throws
     * NumberFormatException and leaves the old value in place.
     */
    public void setOwnerID(String ownerID) {
        this.OwnerID = Integer.parseInt(ownerID);
    }

    /**
     * Kept as the raw string with no numeric check, unlike MerchantsBalance, which stores its
     * balance as a double.
     */
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getMerchantBanner(){
        return merchantBanner;
    }

    public void setMerchantBanner(String banner){
        this.merchantBanner = banner;
    }

    public String getBalanceStatus() {
        return balanceStatus;
    }

    public void setBalanceStatus(String balanceStatus) {
        this.balanceStatus = balanceStatus;
    }

    public List<CardTypesPoint> getCardTypesPoints() {
        return cardTypesPoints;
    }

    public void setCardTypesPoints(List<CardTypesPoint> cardTypesPoints) {
        this.cardTypesPoints = cardTypesPoints;
    }

    public String getCashEquivalent() {
        return cashEquivalent;
    }

    public void setCashEquivalent(String cashEquivalent) {
        this.cashEquivalent = cashEquivalent;
    }

    public boolean isHasOffer() {
        return hasOffer;
    }

    public void setHasOffer(boolean hasOffer) {
        this.hasOffer = hasOffer;
    }

    public boolean isHasCard() {
        return hasCard;
    }

    public void setHasCard(boolean hasCard) {
        this.hasCard = hasCard;
    }

    public boolean isHasReward() {
        return hasReward;
    }

    public void setHasReward(boolean hasReward) {
        this.hasReward = hasReward;
    }

    public List<MerchantBranch> getMerchantBranches() {
        return merchantBranches;
    }

    public void setMerchantBranches(List<MerchantBranch> merchantBranches) {
        this.merchantBranches = merchantBranches;
    }

    public List<Offer> getMerchantOffers() {
        return merchantOffers;
    }

    public void setMerchantOffers(List<Offer> merchantOffers) {
        this.merchantOffers = merchantOffers;
    }

    public String getMerchantLogo() {
        return merchantLogo;
    }

    public void setMerchantLogo(String merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantPurchasesUnderProcess() {
        return merchantPurchasesUnderProcess;
    }

    public void setMerchantPurchasesUnderProcess(String merchantPurchasesUnderProcess) {
        this.merchantPurchasesUnderProcess = merchantPurchasesUnderProcess;
    }

    /**
     * OwnerID starts at 0 and the three flags start false; the string fields start null.
     */
    int OwnerID;
    String balance;
    String balanceStatus;
    /**
     * The three lists start empty rather than null, but their setters store whatever list is
     * passed, including null.
     */
    List<CardTypesPoint> cardTypesPoints = new ArrayList<CardTypesPoint>();
    String cashEquivalent;
    boolean hasCard;
    boolean hasOffer;
    boolean hasReward;
    List<MerchantBranch> merchantBranches = new ArrayList<MerchantBranch>();
    List<Offer> merchantOffers = new ArrayList<Offer>();
    String merchantLogo;
    String merchantName;
    String merchantPurchasesUnderProcess;
    String merchantBanner;
}
