/*
 * Asks the server for a card's recent point transactions and turns the JSON reply into a list of
 * Transaction objects, one for each entry in the reply's card type array. The constructor fills
 * postData with the card's clone id, country id, token and user name, and the Task base class is
 * expected to send it and hand the reply string to parse. parse builds the result from the reply's
 * metadata, then fills each Transaction with a list of redeem rows and a list of reward rows, each
 * led by a caption row. The same list is both the result object and what getTransactions returns.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Transaction;
import com.drasato.epoints.model.server_models.TransactionDetail;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTransactionsTask extends Task {

    public final static String API_NAME = "GetLastTarnsations";

    public final static String INPUT_WebUserName = "WebUserName";
    public final static String OUTPUT_CARD_TYPES = "CardTypes";
    public final static String OUTPUT_CARD_TYPE_ID = "CardTypeID";
    public final static String OUTPUT_CARD_TYPE_NAME = "CardTypeName";
    public final static String OUTPUT_REDEEMDS = "LastRedeemTransactions";
    public final static String OUTPUT_REWARDS = "LastRewardTransactions";
    public final static String OUTPUT_TRANSACTION_AMOUNT = "Amount";
    public final static String OUTPUT_TRANSACTION_DATE = "Date";
    public final static String OUTPUT_TRANSACTION_MERCHANT_NAME = "MerchantName";

    /**
     * Filled only by parse and never cleared here, so a second parse on the same task appends
     * after the first; if parse throws partway, the entries already added stay in the list.
     */
    private List<Transaction> mTransactions = new ArrayList<>();
    private TaskResult tr = null;

    public GetTransactionsTask(Card card){
        setApiName(API_NAME);
        setStatusMessage("Reading data from server...");
        setBlookable(false);
        setCashable(false);

        // The numeric ids are turned into text by string concatenation before they go into the
        // request.
        postData.put("CloneID", card.getCloneId() + "");
        postData.put("CountryID", card.getCountryId() + "");
        postData.put("Token" , card.getToken());
        postData.put(INPUT_WebUserName , card.getUsername());

    }

    public List<Transaction> getTransactions(){
        return mTransactions;
    }

    @Override
    public TaskResult getTaskResult() {
        return tr;
    }

    @Override
    protected TaskResult parse(String data) throws Exception {

        JSONObject jObj = new JSONObject(data);
        TaskResult tr = parseMetaData(jObj);

        // getJSONArray throws when the key is missing or is not an array, which ends parse with an
        // exception before any result is stored.
        JSONArray jTransactions = jObj.getJSONArray(OUTPUT_CARD_TYPES);
        for(int i=0;i<jTransactions.length();i++){

            Transaction mTransaction = new Transaction();
            JSONObject jTransaction = jTransactions.getJSONObject(i);

            // getInt runs first, so a missing or non-numeric id also leaves the name unset; the
            // Transaction is still kept with whatever was set.
            try {
                mTransaction.setCardTypeID(jTransaction.getInt(OUTPUT_CARD_TYPE_ID));
                mTransaction.setCardTypeName(jTransaction.getString(OUTPUT_CARD_TYPE_NAME));
            } catch(Exception ex){}

            // These two reads sit outside any try, so a card type lacking either array fails the
            // whole parse.
            JSONArray jRedeems = jTransaction.getJSONArray(OUTPUT_REDEEMDS);
            JSONArray jRewards = jTransaction.getJSONArray(OUTPUT_REWARDS);

            List<TransactionDetail> tRedeems = new ArrayList<>();
            List<TransactionDetail> tRewards = new ArrayList<>();

            for(int j=0;j<jRedeems.length();j++){

                TransactionDetail mRedeem = new TransactionDetail();
                JSONObject jRedeem = jRedeems.getJSONObject(j);

                // The setters run in order, so a missing amount skips date and merchant too; the
                // row is added either way, possibly with fields unset.
                try {
                    mRedeem.setAmount(jRedeem.getString(OUTPUT_TRANSACTION_AMOUNT));
                    mRedeem.setDate(jRedeem.getString(OUTPUT_TRANSACTION_DATE));
                    mRedeem.setMerchantName(jRedeem.getString(OUTPUT_TRANSACTION_MERCHANT_NAME));
                } catch(Exception ex){}

                tRedeems.add(mRedeem);

            }

            // A caption row holding column titles rather than transaction data.
            TransactionDetail redeemsHeader = new TransactionDetail();
            redeemsHeader.setAmount("Points Redeemed in AED");
            redeemsHeader.setMerchantName("Branch");
            redeemsHeader.setDate("Date");

            // Inserted at index 0 after the loop, so the list holds one more entry than the reply:
            // 2 redeems give 3 rows with the captions first, and an empty array gives only the
            // caption row, so data rows start at index 1.
            tRedeems.add(0,redeemsHeader) ;

            for(int h=0; h<jRewards.length(); h++) {
                TransactionDetail mReward = new TransactionDetail();
                JSONObject jReward = jRewards.getJSONObject(h);

                try {
                    mReward.setAmount(jReward.getString(OUTPUT_TRANSACTION_AMOUNT));
                    mReward.setDate(jReward.getString(OUTPUT_TRANSACTION_DATE));
                    mReward.setMerchantName(jReward.getString(OUTPUT_TRANSACTION_MERCHANT_NAME));
                } catch(Exception ex){}

                tRewards.add(mReward);
            }

            TransactionDetail rewardsHeader = new TransactionDetail();
            rewardsHeader.setAmount("Points Earned in AED");
            rewardsHeader.setMerchantName("Branch");
            rewardsHeader.setDate("Date");

            // Same layout as the redeem list: captions at index 0, then rewards from index 1 in
            // reply order.
            tRewards.add(0,rewardsHeader) ;

            mTransaction.setRedeemTransactions(tRedeems);
            mTransaction.setRewardTransactions(tRewards);

            mTransactions.add(mTransaction);
        }

        // The result object is the same list instance as mTransactions, so a change made through
        // either one is seen through both.
        tr.setResultObject(mTransactions);
        // Kept once the whole reply has parsed, so getTaskResult can return it; before that it is null.
        this.tr = tr;
        return tr;
    }
}
