/*
 * Posts the merchant's owner id, the card's login data and the merchant id to the
 * GetMerchantsCardholderBalances service, then turns the reply into a CardholderBalance with one
 * MerchantsBalance per array entry. The constructor reads the owner id through
 * merchant.getMerchantProfile(), so the merchant must already carry a profile, such as the one
 * GetMerchantProfileTask.parse attaches. parse also stores the IsShowAddCard and AddCardFlag
 * values, which callers read through their getters once it has run.
 */
package com.drasato.epoints.controller.tasks;

import android.util.Log;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.CardholderBalance;
import com.drasato.epoints.model.server_models.Merchant;
import com.drasato.epoints.model.server_models.MerchantsBalance;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMerchantsCardholderBalancesTask extends Task {

    public static final String API_NAME = "GetMerchantsCardholderBalances";
    public static final String INPUT_OwnerID = "OwnerID";
    public static final String INPUT_WebUserName = "WebUserName";
    public static final String INPUT_MerchantID = "MerchantID";

    public static final String OUTPUT_CARDHOLDER_MERCHANTS_BALANCES = "MerchantCardholderBalances";
    public static final String OUTPUT_CARDHOLDER_MERCHANT_ID = "CardholderID";
    public static final String OUTPUT_CARDHOLDER_MERCHANT_BALANCE = "Balance";
    public static final String OUTPUT_CARDHOLDER_MERCHANT_CASH_EQUIVALENT = "CashEquivalent";
    public static final String OUTPUT_CARDHOLDER_MERCHANT_MERCHANT_NAME = "CardTypeName";
    public static final String OUTPUT_CARDHOLDER_MERCHANT_CardTypeLogo = "CardTypeLogo";
    public static final String OUTPUT_CARDHOLDER_MERCHANT_PURCHASES_UNDER_PROCESS = "PurchasesUnderProcess";

    public static final String OUTPUT_CARDHOLDER_MERCHANTS_IsShowAddCard = "IsShowAddCard";
    public static final String OUTPUT_ADD_CARD_FLAG = "AddCardFlag";

    private CardholderBalance cardholderBalance = new CardholderBalance();
    private String isShowAddCard = "";
    private int addCardFlag = 0;

    public GetMerchantsCardholderBalancesTask(Card card, Merchant merchant) {
        setApiName(API_NAME);
        setStatusMessage("Reading data from server...");
        setBlookable(false);
        // Passes false to setCashable, unlike the profile and category tasks, and this constructor
        // sets no ApiDBName.
        setCashable(false);
        // Needs the merchant's profile to be present already. The owner id is turned into a string
        // with "" +.
        postData.put(INPUT_OwnerID, "" + merchant.getMerchantProfile().getOwnerID());
        postData.put(INPUT_WebUserName, card.getUsername());
        postData.put("CloneID", "" + card.getCloneId());
        postData.put("CountryID", "" + card.getCountryId());
        postData.put("Token", card.getToken());
        postData.put("MerchantID", "" + merchant.getMerchantId());

        Log.d("STC - GMCHBT",  "GetMerchantsCardholderBalances");
        Log.d("STC - GMCHBT",  "" +merchant.getMerchantProfile().getOwnerID());
        Log.d("STC - GMCHBT",  card.getUsername());
        Log.d("STC - GMCHBT",  "" + card.getCloneId());
        Log.d("STC - GMCHBT",  "" + card.getCountryId());
        Log.d("STC - GMCHBT",  "" + merchant.getMerchantId());


    }

    /**
     * True only when the stored text is exactly "1". parse turns "true" in any letter case into
     * "1", so "1", "true" and "TRUE" give true. "0", "false" and a missing key (read as "") give
     * false, and so does calling this before parse has run.
     */
    public Boolean getIsShowAddCard() {
        return isShowAddCard.equals("1");
    }

    public int getAddCardFlag() {
        return addCardFlag;
    }

    public CardholderBalance getCardholderBalance() {
        return cardholderBalance;
    }

    @Override
    protected TaskResult parse(String data) throws Exception {
        JSONObject jObj = new JSONObject(data);
        TaskResult tr = parseMetaData(jObj);
        Log.d("EMP_APP", "MERCHANT CARDHOLDER BALANCES\n" + jObj.toString());
        // Set before the required array is read. If that read throws, this value is already
        // updated while addCardFlag keeps its earlier value.
        isShowAddCard = jObj.optString(OUTPUT_CARDHOLDER_MERCHANTS_IsShowAddCard);
        if (isShowAddCard.toLowerCase().equals("true"))
            isShowAddCard = "1";

        JSONArray jMerchantsBalances = jObj.getJSONArray(OUTPUT_CARDHOLDER_MERCHANTS_BALANCES);
        // A fresh list replaces any earlier one, so repeated parses do not stack entries.
        cardholderBalance.setMerchantsBalances(new ArrayList<MerchantsBalance>());

        Log.d("EMP_APP", "jMerchantBalances: " + jMerchantsBalances);
        MerchantsBalance mMerchantsBalance;
        JSONObject jMerchantsBalance;

        // Defaults to 2 when AddCardFlag is missing, which differs from the field's starting value
        // of 0 before any parse.
        addCardFlag = jObj.optInt(OUTPUT_ADD_CARD_FLAG, 2);

        Log.d("EMP_APP", "Add Card Flag: " + addCardFlag);

        if (jMerchantsBalances.length() > 0) {
            for (int i = 0; i < jMerchantsBalances.length(); i++) {
                mMerchantsBalance = new MerchantsBalance();
                try {
                    // Each entry has its own try: a failing element is logged and skipped. Because
                    // add is the last step, no half-filled balance enters the list.
                    jMerchantsBalance = jMerchantsBalances.getJSONObject(i);
                    // Balance and PurchasesUnderProcess use optInt without a fallback, giving 0
                    // for missing or non-numeric values. The merchant id is taken from the
                    // CardholderID key, and the name from CardTypeName.
                    mMerchantsBalance.setBalance(jMerchantsBalance.optInt(OUTPUT_CARDHOLDER_MERCHANT_BALANCE));
                    mMerchantsBalance.setCashEquivalent(jMerchantsBalance.optString(OUTPUT_CARDHOLDER_MERCHANT_CASH_EQUIVALENT));
                    mMerchantsBalance.setMerchantName(jMerchantsBalance.optString(OUTPUT_CARDHOLDER_MERCHANT_MERCHANT_NAME));
                    mMerchantsBalance.setPurchasesUnderProcess(jMerchantsBalance.optInt(OUTPUT_CARDHOLDER_MERCHANT_PURCHASES_UNDER_PROCESS));
                    mMerchantsBalance.setMerchantId(jMerchantsBalance.optString(OUTPUT_CARDHOLDER_MERCHANT_ID));
                    mMerchantsBalance.setCardTypeLogo(jMerchantsBalance.optString(OUTPUT_CARDHOLDER_MERCHANT_CardTypeLogo));
                    cardholderBalance.getMerchantsBalances().add(mMerchantsBalance);
                } catch (Exception ex) {
                    Log.d("EMP_APP", "Add Merchant Balance Error: " + ex.getLocalizedMessage());
                }
            }
        }

        tr.setResultObject(cardholderBalance);
        return tr;
    }
}
