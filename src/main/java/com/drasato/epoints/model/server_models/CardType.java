/*
 * Holds a card type's id and name, with two static helpers that read the card-type list from the
 * DataManager singleton. One turns the names into a spinner adapter, and the other finds a name's
 * position in the same list order. A position from the lookup matches an adapter row only while
 * the DataManager list stays unchanged between the two calls.
 */
package com.drasato.epoints.model.server_models;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.controller.managers.DataManager;

import java.util.ArrayList;
import java.util.List;

public class CardType {
    private int cardTypeID;

    public int getCardTypeID() {
        return cardTypeID;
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

    private String cardTypeName;

    /**
     * Names are added in list order, so adapter position i is card type i; spinner_item styles the
     * closed spinner and spinner_dropdown_item the open list.
     */
    public static ArrayAdapter<String> getCardTypeAdapter(Context applicationContext) {

        List<CardType> cardTypesList = DataManager.getInstance().getCardTypes();
        ArrayList<String> cardTypes = new ArrayList<String>();
        for (CardType ct : cardTypesList) {
            cardTypes.add(ct.getCardTypeName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(applicationContext, R.layout.spinner_item, cardTypes); //selected item will look like a spinner set from XML
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        return adapter;
    }


    /**
     * Matching ignores case. No match, an empty list or a null name all return 0, the same result
     * as a match at the first place; for example, with [Gold, Silver] the name "silver" gives 1.
     * The context argument is not read.
     */
    public static int getIndexOfCardTypeByName(Context applicationContext, String cardTypeName) {
        List<CardType> cardTypesList = DataManager.getInstance().getCardTypes();
        ArrayList<String> cardTypes = new ArrayList<String>();
        for (CardType ct : cardTypesList) {
            cardTypes.add(ct.getCardTypeName());
        }
        for (int i = 0; i < cardTypes.size(); i++) {
            if (cardTypes.get(i).equalsIgnoreCase(cardTypeName)) {
                return i;
            }
        }
        return 0;
    }
}
