/*
 * A serializable cardholder record with the cardholder id, card type name, logo, cash equivalent,
 * a gift-card flag kept as text and a nested CardholderBalance. The static lookup goes through the
 * DataManager singleton's cardholder-type list and returns one of those stored objects, not a
 * copy, so changes made to the result show in the shared list.
 */
package com.drasato.epoints.model.server_models;

import com.drasato.epoints.controller.managers.DataManager;

import java.io.Serializable;

/**
 * class stores the info of CardholderType
 **/

public class CardholderType implements Serializable {
    private String cardholderId;
    private String cardTypeName;
    private String CardTypeLogo;
    private String CashEquivalent;
    /**
     * The gift-card flag is kept as the raw string; this class gives it no boolean meaning.
     */
    private String IsGiftCard;
    /**
     * This has no default, so it is null until setCardholderBalance is called.
     */
    private CardholderBalance cardholderBalance;

    public String getCardTypeLogo() {
        return CardTypeLogo;
    }

    public void setCardTypeLogo(String cardTypeLogo) {
        CardTypeLogo = cardTypeLogo;
    }

    public String getCashEquivalent() {
        return CashEquivalent;
    }

    public void setCashEquivalent(String cashEquivalent) {
        CashEquivalent = cashEquivalent;
    }

    public String getIsGiftCard() {
        return IsGiftCard;
    }

    public void setIsGiftCard(String isGiftCard) {
        IsGiftCard = isGiftCard;
    }

    public String getCardholderId() {
        return cardholderId;
    }

    public void setCardholderId(String cardholderId) {
        this.cardholderId = cardholderId;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public CardholderBalance getCardholderBalance() {
        return cardholderBalance;
    }

    public void setCardholderBalance(CardholderBalance cardholderBalance) {
        this.cardholderBalance = cardholderBalance;
    }

    /**
     * A linear search that ignores case and returns the first match. It returns null when nothing
     * matches, when the list is empty or when the argument is null. The list is fetched again from
     * DataManager on each step.
     */
    public static CardholderType getCardholderTypeById(String cardholderId) {
        for (int i = 0; i < DataManager.getInstance().getCardholderTypes().size(); i++) {
            if (DataManager.getInstance().getCardholderTypes().get(i).cardholderId.equalsIgnoreCase(cardholderId)) {
                return DataManager.getInstance().getCardholderTypes().get(i);
            }
        }
        return null;
    }
}
