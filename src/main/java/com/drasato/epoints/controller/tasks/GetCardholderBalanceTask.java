/*
 * Fetches a cardholder's overall points balance and the per-merchant balances. The constructor
 * takes the cardholder ID separately from the Card and posts it together with the card's clone ID,
 * country ID, token and user name. parse reads metadata through parseMetaData and fills the
 * top-level fields of the CardholderBalance field. It then replaces that object's merchant list
 * with a fresh one built from the MerchantsBalances array and returns the same CardholderBalance
 * as the TaskResult's result object.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.CardholderBalance;
import com.drasato.epoints.model.server_models.MerchantsBalance;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCardholderBalanceTask extends Task {

    public static final String API_NAME = "GetCardholderBalance";

    /**
     * OUT *
     */
    public static final String OUTPUT_CARDHOLDER_BALANCE = "Balance";
    public static final String OUTPUT_CARDHOLDER_CASH_EQUIVALENT = "CashEquivalent";
    public static final String OUTPUT_CARDHOLDER_GENERAL_BALANCE_STATUS = "GeneralBalanceStatus";
    public static final String OUTPUT_CARDHOLDER_MERCHANT_BALANCE_STATUS = "MerchantBalanceStatus";
    public static final String OUTPUT_CARDHOLDER_PURCHASES_UNDER_PROCESS = "PurchasesUnderProcess";

    public static final String OUTPUT_CARDHOLDER_MERCHANTS_BALANCES = "MerchantsBalances";
    /**
     * The per-merchant keys repeat the top-level names Balance, CashEquivalent and
     * PurchasesUnderProcess. They are read from each MerchantsBalances entry, not from the root
     * object.
     */
    public static final String OUTPUT_CARDHOLDER_MERCHANT_BALANCE = "Balance";
    public static final String OUTPUT_CARDHOLDER_MERCHANT_CASH_EQUIVALENT = "CashEquivalent";
    public static final String OUTPUT_CARDHOLDER_MERCHANT_MERCHANT_NAME = "MerchantName";
    public static final String OUTPUT_CARDHOLDER_MERCHANT_PURCHASES_UNDER_PROCESS = "PurchasesUnderProcess";
    public static final String OUTPUT_CARDHOLDER_MERCHANT_ID = "MerchantId";

    /**
     * DATA *
     */
    private CardholderBalance cardholderBalance = new CardholderBalance();

    public GetCardholderBalanceTask(Card card, String cardholderId) {

        this.setApiName(API_NAME);

        this.setStatusMessage("Reading data from server...");

        this.setBlookable(false);
        this.setCashable(false);

        postData.put("CardholderID", cardholderId);
        postData.put("CloneID", "" + card.getCloneId());
        postData.put("CountryID", "" + card.getCountryId());
        postData.put("Token", card.getToken());
        postData.put("Username", card.getUsername());

    }

    public CardholderBalance getCardholderBalance(){
        return this.cardholderBalance;
    }

    @Override
    protected TaskResult parse(String data) throws Exception {

        JSONObject jObj = new JSONObject(data);

        TaskResult tr = this.parseMetaData(jObj);

        try{
            // Missing Balance, CashEquivalent or PurchasesUnderProcess keys default to "0". The
            // two status fields use the one-argument optString and get the library's own default
            // instead. All five values stay strings here.
            String balance = jObj.optString(OUTPUT_CARDHOLDER_BALANCE, "0");
            String cashEquivalent = jObj.optString(OUTPUT_CARDHOLDER_CASH_EQUIVALENT, "0");
            String generalBalanceStatus = jObj.optString(OUTPUT_CARDHOLDER_GENERAL_BALANCE_STATUS);
            String merchantBalanceStatus = jObj.optString(OUTPUT_CARDHOLDER_MERCHANT_BALANCE_STATUS);
            String purchasesUnderProcess = jObj.optString(OUTPUT_CARDHOLDER_PURCHASES_UNDER_PROCESS, "0");

            this.cardholderBalance.setBalance(balance);
            this.cardholderBalance.setCashEquivalent(cashEquivalent);
            this.cardholderBalance.setGeneralBalanceStatus(generalBalanceStatus);
            this.cardholderBalance.setMerchantBalanceStatus(merchantBalanceStatus);
            this.cardholderBalance.setPurchasesUnderProcess(purchasesUnderProcess);

        } catch (Exception e) {
            // Do nothing...
        }

        // Unlike the fields above, this array is required: getJSONArray throws when
        // MerchantsBalances is missing, and parse ends with that exception.
        JSONArray jMerchantsBalances = jObj.getJSONArray(OUTPUT_CARDHOLDER_MERCHANTS_BALANCES);

        // A fresh list is installed before the loop because entries are added through
        // getMerchantsBalances below. Each parse therefore starts from an empty per-merchant list.
        this.cardholderBalance.setMerchantsBalances(new ArrayList<MerchantsBalance>());

        for (int i = 0; i < jMerchantsBalances.length(); i ++){
            MerchantsBalance mMerchantsBalance = new MerchantsBalance();
            JSONObject jMerchantsBalance = jMerchantsBalances.getJSONObject(i);

            try {
                // The setters run in order and stop at the first failure. For example, a
                // non-numeric Balance leaves all five fields unset, while a missing MerchantId
                // keeps the first four. The entry is added either way.
                mMerchantsBalance.setBalance(jMerchantsBalance.getInt(OUTPUT_CARDHOLDER_MERCHANT_BALANCE));
                mMerchantsBalance.setCashEquivalent(jMerchantsBalance.getString(OUTPUT_CARDHOLDER_MERCHANT_CASH_EQUIVALENT));
                mMerchantsBalance.setMerchantName(jMerchantsBalance.getString(OUTPUT_CARDHOLDER_MERCHANT_MERCHANT_NAME));
                mMerchantsBalance.setPurchasesUnderProcess(jMerchantsBalance.getInt(OUTPUT_CARDHOLDER_MERCHANT_PURCHASES_UNDER_PROCESS));
                mMerchantsBalance.setMerchantId(jMerchantsBalance.getString(OUTPUT_CARDHOLDER_MERCHANT_ID));
            } catch (Exception e){
                // Do nothing...
            }

            this.cardholderBalance.getMerchantsBalances().add(mMerchantsBalance);
        }

        tr.setResultObject(this.cardholderBalance);

        return tr;
    }
}
