/*
 * Groups the redeem and reward rows of one card type under that type's id and name;
 * TransactionsPagerAdapter titles its tabs with the name.
 */
package com.drasato.epoints.model.server_models;

import java.util.List;

/**
 * The last redeem and reward rows of one card type.
 */
public class Transaction {
    /**
     * Can be set but is not read through this class.
     */
    private int cardTypeID;
    private String cardTypeName;
    /**
     * Both lists stay null until their setter runs, and each setter keeps the list it is given.
     */
    private List<TransactionDetail> redeemTransactions;
    private List<TransactionDetail> rewardTransactions;

    public Transaction() {
    }

    public void setCardTypeID(int cardTypeID) {
        this.cardTypeID = cardTypeID;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public List<TransactionDetail> getRedeemTransactions() {
        return redeemTransactions;
    }

    public void setRedeemTransactions(List<TransactionDetail> redeemTransactions) {
        this.redeemTransactions = redeemTransactions;
    }

    public List<TransactionDetail> getRewardTransactions() {
        return rewardTransactions;
    }

    public void setRewardTransactions(List<TransactionDetail> rewardTransactions) {
        this.rewardTransactions = rewardTransactions;
    }
}
