/*
 * Sends the cardholder's login data and one merchant's id to the GetMerchantProfile service, then
 * turns the JSON reply into a MerchantProfile. The constructor fills postData from the Card and
 * the Merchant. parse reads the basic fields, then card-type points, branches with their
 * locations, and offers, adding each item to the profile's lists. At the end the same profile
 * object is attached to the Merchant and set on the returned TaskResult, so the caller's Merchant
 * and getMerchantProfile share one instance.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.CardTypesPoint;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.model.server_models.Merchant;
import com.drasato.epoints.model.server_models.MerchantBranch;
import com.drasato.epoints.model.server_models.MerchantProfile;
import com.drasato.epoints.model.server_models.Offer;
import com.drasato.epoints.model.server_models.OfferDetails;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMerchantProfileTask extends Task {

    public static final String API_NAME = "GetMerchantProfile";
    public static final String INPUT_MERCHANT_ID = "MerchantID";
    public static final String OUTPUT_MERCHANT_BALANCE = "Balance";
    public static final String OUTPUT_MERCHANT_BALANCE_STATUS = "BalanceStatus";
    public static final String OUTPUT_MERCHANT_CASH_EQUIVALENT = "CashEquivalent";
    public static final String OUTPUT_MERCHANT_HAS_OFFER = "HasOffer";
    public static final String OUTPUT_MERCHANT_HAS_CARD = "ShowCard";
    public static final String OUTPUT_MERCHANT_HAS_REWARDS = "ShowReward";
    public static final String OUTPUT_MERCHANT_LOGO = "MerchantLogo";
    public static final String OUTPUT_MERCHANT_BANNER = "MerchantBanner";
    public static final String OUTPUT_MERCHANT_NAME = "MerchantName";
    public static final String OUTPUT_MERCHANT_PURCHASES_UNDER_PROCESS = "PurchasesUnderProcess";

    public static final String OUTPUT_MERCHANT_OwnerID = "OwnerID";

    public static final String OUTPUT_MERCHANT_CARD_TYPES_POINTS = "CardTypesPoints";
    public static final String OUTPUT_MERCHANT_CARD_CARD_TYPE = "Cardtype";
    public static final String OUTPUT_MERCHANT_CARD_NUMBER_OF_POINTS = "NumberOfPoints";

    public static final String OUTPUT_MERCHANT_MERCHANT_BRANCHES = "MerchantBranches";
    public static final String OUTPUT_MERCHANT_BRANCHES_BRANCH_ADDRESS = "BranchAddress";
    public static final String OUTPUT_MERCHANT_BRANCHES_BRANCH_ADDRESS_AR = "BranchAddressAr";
    public static final String OUTPUT_MERCHANT_BRANCHES_BRANCH_FAX = "BranchFax";
    public static final String OUTPUT_MERCHANT_BRANCHES_BRANCH_MOBILE = "BranchMobile";
    public static final String OUTPUT_MERCHANT_BRANCHES_BRANCH_NAME = "BranchName";
    public static final String OUTPUT_MERCHANT_BRANCHES_BRANCH_NAME_AR = "BranchNameAr";
    public static final String OUTPUT_MERCHANT_BRANCHES_BRANCH_NOTES = "BranchNotes";
    public static final String OUTPUT_MERCHANT_BRANCHES_BRANCH_TELEPHONE = "BranchTelephone";
    public static final String OUTPUT_MERCHANT_BRANCHES_BRANCH_LOCATION = "Location";

    public static final String OUTPUT_MERCHANT_MERCHANT_OFFERS = "MerchantEoffers";
    public static final String OUTPUT_MERCHANT_OFFERS_OFFER_DESC = "OfferDesc";
    public static final String OUTPUT_MERCHANT_OFFERS_OFFER_ID = "OfferID";
    public static final String OUTPUT_MERCHANT_OFFERS_OFFER_IMAGE = "OfferImage";
    public static final String OUTPUT_MERCHANT_OFFERS_OFFER_LINK = "OfferLink";
    public static final String OUTPUT_MERCHANT_OFFERS_OFFER_NAME = "OfferName";
    public static final String OUTPUT_MERCHANT_OFFERS_OFFER_MERCHANT_ID = "MerchantID";
    public static final String OUTPUT_MERCHANT_OFFERS_OFFER_TYPE = "OfferTypeText";
    public static final String OUTPUT_MERCHANT_OFFERS_OFFER_TYPE_ID = "OfferTypeId";

    /**
     * Created once per task and filled in place. parse only appends to its lists, so parsing twice
     * on one task instance would duplicate card entries, branches and offers.
     */
    private MerchantProfile merchantProfile = new MerchantProfile();
    /**
     * Kept so parse can attach the finished profile to this merchant; the caller's object is
     * changed, not a copy of it.
     */
    private Merchant merchant;

    /**
     * Both arguments are dereferenced here, so neither may be null.
     */
    public GetMerchantProfileTask(Card card, Merchant merchant) {
        this.merchant = merchant;
        setApiName(API_NAME);
        // Joins the API name and the merchant id, so each merchant gets its own name, e.g.
        // merchant id "42" gives "GetMerchantProfile_42".
        setApiDBName(API_NAME + "_" + merchant.getMerchantId());
        setStatusMessage("Reading data from server...");
        setBlookable(false);
        setCashable(true);
        // The username is posted twice, as CardholderID and as Username; numeric ids are turned
        // into strings with "" +.
        postData.put("CardholderID", card.getUsername());
        postData.put("CloneID", "" + card.getCloneId());
        postData.put("CountryID", "" + card.getCountryId());
        postData.put("MerchantID", merchant.getMerchantId());
        postData.put("Token", card.getToken());
        postData.put("Username", card.getUsername());
    }

    public MerchantProfile getMerchantProfile() {
        return merchantProfile;
    }

    @Override
    protected TaskResult parse(String data) throws Exception {
        JSONObject jObj = new JSONObject(data);
        // parseMetaData runs on the whole reply first, and its TaskResult is the one returned,
        // with the profile set as its result object at the end.
        TaskResult tr = parseMetaData(jObj);
        //merchant profile basic info
        try {
            // One try wraps all basic fields. If a setter throws, the stack trace is printed and
            // the fields after it stay unset, while the card, branch and offer sections still run.
            // Text fields default to "" when the key is missing.
            merchantProfile.setBalance(jObj.optString(OUTPUT_MERCHANT_BALANCE, ""));
            merchantProfile.setBalanceStatus(jObj.optString(OUTPUT_MERCHANT_BALANCE_STATUS, ""));
            merchantProfile.setCashEquivalent(jObj.optString(OUTPUT_MERCHANT_CASH_EQUIVALENT, ""));
            // HasOffer is read as a boolean, but ShowCard and ShowReward are read as integers
            // where any non-zero value means true: 1 gives true, while 0 or a missing key gives
            // false.
            merchantProfile.setHasOffer(jObj.optBoolean(OUTPUT_MERCHANT_HAS_OFFER, false));
            merchantProfile.setHasCard(jObj.optInt(OUTPUT_MERCHANT_HAS_CARD, 0) != 0);
            merchantProfile.setHasReward(jObj.optInt(OUTPUT_MERCHANT_HAS_REWARDS, 0) != 0);
            merchantProfile.setMerchantLogo(jObj.optString(OUTPUT_MERCHANT_LOGO, ""));
            merchantProfile.setMerchantBanner(jObj.optString(OUTPUT_MERCHANT_BANNER, ""));
            merchantProfile.setMerchantName(jObj.optString(OUTPUT_MERCHANT_NAME, ""));
            merchantProfile.setMerchantPurchasesUnderProcess(jObj.optString(OUTPUT_MERCHANT_PURCHASES_UNDER_PROCESS, ""));

            // OwnerID defaults to "0" rather than "". GetMerchantsCardholderBalancesTask later
            // posts this value as its OwnerID.
            merchantProfile.setOwnerID(jObj.optString(OUTPUT_MERCHANT_OwnerID, "0"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //merchant profile card info
        try {
            // getJSONArray throws when CardTypesPoints is missing or is not an array. The outer
            // empty catch then leaves the card list as it was, and parsing goes on to branches.
            JSONArray jCardsTypesPoints = jObj.getJSONArray(OUTPUT_MERCHANT_CARD_TYPES_POINTS);
            CardTypesPoint mCardTypesPoint;
            JSONObject jCardTypesPoint;
            for (int i = 0; i < jCardsTypesPoints.length(); i++) {
                mCardTypesPoint = new CardTypesPoint();
                // A non-object element throws here, outside the inner try, which ends the whole
                // card loop; entries already added stay in the list.
                jCardTypesPoint = jCardsTypesPoints.getJSONObject(i);
                try {
                    mCardTypesPoint.setCardType(jCardTypesPoint.optString(OUTPUT_MERCHANT_CARD_CARD_TYPE, ""));
                    mCardTypesPoint.setNumberOfPoints(jCardTypesPoint.optString(OUTPUT_MERCHANT_CARD_NUMBER_OF_POINTS, ""));
                } catch (Exception ex) {
                }
                // Added even when the inner setters threw, so an entry may carry only some of its
                // fields.
                merchantProfile.getCardTypesPoints().add(mCardTypesPoint);
            }
        } catch (Exception ex) {
        }



        //merchant profile branches info

        JSONArray jMerchantBranches = jObj.getJSONArray(OUTPUT_MERCHANT_MERCHANT_BRANCHES);
        // The getJSONArray call just above has no try. A reply without a MerchantBranches array
        // makes parse throw out, and nothing after it runs, so the merchant is never given the
        // profile.
        MerchantBranch mMerchantBranch;
        JSONObject jMerchantBranch;
        for (int i = 0; i < jMerchantBranches.length(); i++) {
            mMerchantBranch = new MerchantBranch();
            // getJSONObject(i) is outside any try, so a branch element that is not an object also
            // makes parse throw.
            jMerchantBranch = jMerchantBranches.getJSONObject(i);
            try {
                mMerchantBranch.setBranchAddress(jMerchantBranch.optString(OUTPUT_MERCHANT_BRANCHES_BRANCH_ADDRESS, ""));
                mMerchantBranch.setBranchAddressAr(jMerchantBranch.optString(OUTPUT_MERCHANT_BRANCHES_BRANCH_ADDRESS_AR, ""));
                mMerchantBranch.setBranchFax(jMerchantBranch.optString(OUTPUT_MERCHANT_BRANCHES_BRANCH_FAX, ""));
                mMerchantBranch.setBranchMobile(jMerchantBranch.optString(OUTPUT_MERCHANT_BRANCHES_BRANCH_MOBILE, ""));
                mMerchantBranch.setBranchName(jMerchantBranch.optString(OUTPUT_MERCHANT_BRANCHES_BRANCH_NAME, ""));
                mMerchantBranch.setBranchNameAr(jMerchantBranch.optString(OUTPUT_MERCHANT_BRANCHES_BRANCH_NAME_AR, ""));
                mMerchantBranch.setBranchNotes(jMerchantBranch.optString(OUTPUT_MERCHANT_BRANCHES_BRANCH_NOTES, ""));
                mMerchantBranch.setBranchTelephone(jMerchantBranch.optString(OUTPUT_MERCHANT_BRANCHES_BRANCH_TELEPHONE, ""));
            } catch (Exception ex) {
            }

            //parse location information
            try {
                Location mLocation = new Location();
                // Throws when Location is missing or is not an object. The catch then skips
                // setLocation, and the branch is still added without a location set by this code.
                JSONObject jLocation = jMerchantBranch.getJSONObject(OUTPUT_MERCHANT_BRANCHES_BRANCH_LOCATION);
                // Ids and coordinates are kept as the strings optString returns, with "" for any
                // missing key.
                mLocation.setAreaId(jLocation.optString("AreaID", ""));
                mLocation.setCityId(jLocation.optString("CityID", ""));
                mLocation.setLatitude(jLocation.optString("Latitude", ""));
                mLocation.setLongitude(jLocation.optString("Longitude", ""));
                mMerchantBranch.setLocation(mLocation);
            } catch (Exception ex) {
            }

            // Added after both try blocks, so branches with only some fields read are kept.
            merchantProfile.getMerchantBranches().add(mMerchantBranch);
        }

        //merchant profile offers info
        JSONArray jMerchantOffers = jObj.getJSONArray(OUTPUT_MERCHANT_MERCHANT_OFFERS);
        // The offers array is required the same way as branches: without MerchantEoffers, parse
        // throws after the branches have already been added to the profile.
        Offer mMerchantOffer;
        JSONObject jMerchantOffer;
        for (int i = 0; i < jMerchantOffers.length(); i++) {
            mMerchantOffer = new Offer();
            jMerchantOffer = jMerchantOffers.getJSONObject(i);
            try {
                mMerchantOffer.setOfferId(jMerchantOffer.optString(OUTPUT_MERCHANT_OFFERS_OFFER_ID, ""));
                mMerchantOffer.setOfferImage(jMerchantOffer.optString(OUTPUT_MERCHANT_OFFERS_OFFER_IMAGE, ""));
                mMerchantOffer.setOfferName(jMerchantOffer.optString(OUTPUT_MERCHANT_OFFERS_OFFER_NAME, ""));
                mMerchantOffer.setOfferTypeId(jMerchantOffer.optString(OUTPUT_MERCHANT_OFFERS_OFFER_TYPE_ID, ""));
                // Joins the offer id and the OfferTypeText value with " - ", e.g. OfferID "7" and
                // OfferTypeText "Discount" give "7 - Discount". Either part is "" when its key is
                // missing.
                mMerchantOffer.setOfferTypeText( jMerchantOffer.optString(OUTPUT_MERCHANT_OFFERS_OFFER_ID, "") + " - " + jMerchantOffer.optString(OUTPUT_MERCHANT_OFFERS_OFFER_TYPE, ""));

                // The details reuse the image just stored on the offer, so setOfferImage must run
                // before getOfferImage is read here; the hyperlink comes from OfferLink.
                OfferDetails details = new OfferDetails();
                details.setOfferImage(mMerchantOffer.getOfferImage());
                details.setHyperlink(jMerchantOffer.optString(OUTPUT_MERCHANT_OFFERS_OFFER_LINK, ""));
                mMerchantOffer.setOfferDetails(details);
            } catch (Exception ex) {
            }

            merchantProfile.getMerchantOffers().add(mMerchantOffer);
        }

        // Reached only when every unguarded read succeeded. It gives the merchant the same profile
        // object that getMerchantProfile returns and the TaskResult carries.
        merchant.setMerchantProfile(merchantProfile);

        tr.setResultObject(merchantProfile);
        return tr;
    }
}
