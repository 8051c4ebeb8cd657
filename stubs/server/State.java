// Stand-in of the loyalty server: its data (loaded from the seed file, kept in memory) and the answer to each call.
package server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request fields and reply keys are spelled as the app's tasks write and read them. Accounts are
 * identified by the Token handed out at login; an empty or unknown Token is a guest.
 */
class State {

    private static final String SIGN_IN = "Please sign in again.";

    private final JSONObject seed;
    private final int addCardFlag;
    private final List<JSONObject> accounts;
    private final List<JSONObject> cards;
    private final Map<String, JSONObject> sessions = new HashMap<>();

    State(String seedJson) throws JSONException {
        seed = new JSONObject(seedJson);
        addCardFlag = seed.getInt("AddCardFlag");
        accounts = list(seed.getJSONArray("Accounts"));
        cards = list(seed.getJSONArray("Cards"));
    }

    JSONObject call(String api, Map<String, String> p) throws JSONException {
        switch (api) {
            case "LoginMobile": return login(p);
            case "MobileRegister": return register(p);
            case "ForgetCardholderPassword": return forgetPassword(p);
            case "ChangeCardholderPassword": return changePassword(p);
            case "GetCardholderProfile": return profile(p);
            case "UpdateCardholderProfile": return updateProfile(p);
            case "CheckIcons": return checkIcons(p);
            case "GetAvailableCards": return availableCards(p);
            case "GetAllowCardType": return allowCardTypes(p);
            case "AddCard": return addCard(p);
            case "RequestNewCard": return requestNewCard(p);
            case "ReplaceLostCard": return replaceLostCard(p);
            case "ReportLostCardLoggedOutCardholder": return reportLostLoggedOut(p);
            case "TransferBalance": return transferBalance(p);
            case "GetCardholderBalance": return cardholderBalance(p);
            case "GetMerchantsCardholderBalances": return merchantCardholderBalances(p);
            case "GetLastTarnsations": return lastTransactions(p);
            case "GetCategories": return ok("").put("Categorys", seed.getJSONArray("Categories"));
            case "GetMerchantsbyCategory": return merchantsByCategory(p);
            case "GetCities": return ok("").put("Cities", seed.getJSONArray("Cities"));
            case "GetAboutForMobile": return ok("").put("ContentHTML", seed.getString("About"));
            case "GetMerchantProfile": return merchantProfile(p);
            case "GetBranchImages": return branchImages(p);
            case "GetEoffers": return offers(p);
            case "GetEoffersDetails": return offerDetails(p);
            case "GetEdeals": return deals();
            case "GetEdealDetails": return dealDetails(p);
            case "GetEcollect": return collects(p);
            case "GetEcollectDetails": return collectDetails(p);
            default: return fail("Unknown call " + api);
        }
    }

    // ---- account calls

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject a = account(s(p, "Username"));
        if (a == null || !a.getString("Password").equals(s(p, "Password"))) {
            return fail("Wrong user name or PIN.");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, a);
        return ok("").put("CardholderID", a.getString("CardholderID")).put("Token", token);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String email = s(p, "EmailAddress");
        if (email.isEmpty() || s(p, "Password").isEmpty()) {
            return fail("Please enter your e-mail address and a PIN.");
        }
        if (account(email) != null) {
            return fail("An account with the e-mail address " + email + " already exists.");
        }
        int id = 0;
        for (JSONObject a : accounts) {
            id = Math.max(id, Integer.parseInt(a.getString("CardholderID")));
        }
        JSONObject a = new JSONObject().put("CardholderID", "" + (id + 1)).put("Username", email).put("College", "");
        for (String key : new String[] {"Password", "Address", "CellPhoneNumber", "City", "Dateofbirth", "EmailAddress",
                "FirstName", "Gender", "Lastname", "State", "Zip"}) {
            a.put(key, s(p, key));
        }
        accounts.add(a);
        return ok("Your account was created. Sign in with your e-mail address and PIN.");
    }

    private JSONObject forgetPassword(Map<String, String> p) throws JSONException {
        JSONObject a = account(s(p, "Username"));
        if (a == null) {
            return fail("No account was found for " + s(p, "Username") + ".");
        }
        return ok("Your PIN was sent to " + a.getString("EmailAddress") + ".");
    }

    private JSONObject changePassword(Map<String, String> p) throws JSONException {
        JSONObject a = user(p, true);
        if (a == null) {
            return fail(SIGN_IN);
        }
        if (!a.getString("Password").equals(s(p, "OldPassword"))) {
            return fail("The old PIN is not correct.");
        }
        if (s(p, "NewPassword").isEmpty()) {
            return fail("Please enter a new PIN.");
        }
        a.put("Password", s(p, "NewPassword"));
        return ok("Your PIN was changed.");
    }

    private JSONObject profile(Map<String, String> p) throws JSONException {
        JSONObject a = user(p, true);
        if (a == null) {
            return fail(SIGN_IN);
        }
        JSONObject r = ok("");
        for (String key : new String[] {"Address", "CellPhoneNumber", "City", "College", "Dateofbirth", "EmailAddress",
                "FirstName", "Gender", "Lastname", "Password", "State", "Zip"}) {
            r.put(key, a.getString(key));
        }
        return r;
    }

    private JSONObject updateProfile(Map<String, String> p) throws JSONException {
        JSONObject a = user(p, true);
        if (a == null) {
            return fail(SIGN_IN);
        }
        for (String key : new String[] {"Address", "CellPhoneNumber", "City", "Dateofbirth", "EmailAddress", "FirstName",
                "Gender", "Lastname", "Password", "State", "Zip"}) {
            if (p.containsKey(key)) {
                a.put(key, p.get(key));
            }
        }
        return ok("Your profile was updated.");
    }

    /** The 11 icons in IconID order; 1 is for guests, 2-4, 6, 9 and 11 for signed-in users, 5, 7, 8 and 10 for both. */
    private JSONObject checkIcons(Map<String, String> p) throws JSONException {
        boolean in = user(p, true) != null;
        int offers = seed.getJSONArray("Offers").length();
        int collects = in ? seed.getJSONArray("Collects").length() : 0;
        int deals = seed.getJSONArray("Deals").length();
        JSONArray icons = new JSONArray();
        for (int id = 1; id <= 11; id++) {
            boolean show = id == 1 ? !in : id == 5 || id == 7 || id == 8 || id == 10 || in;
            int count = id == 8 ? offers : id == 9 ? collects : id == 10 ? deals : 0;
            icons.put(new JSONObject().put("IconID", "" + id).put("Status", show ? "show" : "hide").put("Count", count));
        }
        return ok("").put("AddCardFlag", addCardFlag).put("Icons", icons);
    }

    // ---- card calls

    private JSONObject availableCards(Map<String, String> p) throws JSONException {
        JSONObject a = user(p, false);
        if (a == null) {
            return fail(SIGN_IN);
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : cardsOf(a)) {
            JSONObject type = type(c);
            list.put(new JSONObject().put("CardholderID", c.getString("CardholderID"))
                    .put("CardTypeName", type.getString("CardTypeName"))
                    .put("CashEquivalent", money(points(c) * type.getDouble("PointValue")))
                    .put("IsGiftCard", type.getString("IsGiftCard"))
                    .put("CardTypeLogo", type.getString("CardTypeLogo")));
        }
        return ok("").put("CardholderTypes", list);
    }

    private JSONObject allowCardTypes(Map<String, String> p) throws JSONException {
        if (user(p, false) == null) {
            return fail(SIGN_IN);
        }
        JSONArray list = new JSONArray();
        for (JSONObject t : list(seed.getJSONArray("CardTypes"))) {
            if (t.getBoolean("Requestable")) {
                list.put(new JSONObject().put("CardtypeID", t.getInt("CardTypeID")).put("CardtypeName", t.getString("CardTypeName")));
            }
        }
        return ok("").put("Cardtypes", list);
    }

    private JSONObject addCard(Map<String, String> p) throws JSONException {
        JSONObject a = user(p, false);
        if (a == null) {
            return fail(SIGN_IN);
        }
        String number = s(p, "CardholderID");
        String refusal = freeCardRefusal(card(number), number, a);
        if (refusal != null) {
            return fail(refusal);
        }
        card(number).put("Owner", a.getString("CardholderID"));
        return ok("The card " + number + " was added to your cards.");
    }

    /** CardTypeID "0" means the card type that the store MerchantID issues. */
    private JSONObject requestNewCard(Map<String, String> p) throws JSONException {
        JSONObject a = user(p, false);
        if (a == null) {
            return fail(SIGN_IN);
        }
        JSONObject type = null;
        if (s(p, "CardTypeID").isEmpty() || s(p, "CardTypeID").equals("0")) {
            JSONObject m = merchant(s(p, "MerchantID"));
            for (int i = 0; m != null && type == null && i < m.getJSONArray("CardTypesPoints").length(); i++) {
                JSONObject t = type(m.getJSONArray("CardTypesPoints").getJSONObject(i).getInt("CardTypeID"));
                type = t.getBoolean("Requestable") ? t : null;
            }
        } else {
            for (JSONObject t : list(seed.getJSONArray("CardTypes"))) {
                if (("" + t.getInt("CardTypeID")).equals(s(p, "CardTypeID")) && t.getBoolean("Requestable")) {
                    type = t;
                }
            }
        }
        if (type == null) {
            return fail("This card type cannot be requested.");
        }
        JSONObject c = newCard(type.getInt("CardTypeID"), a);
        return ok("Your new " + type.getString("CardTypeName") + " card " + c.getString("CardholderID") + " is ready to use.");
    }

    /** Retires the old card and moves its balances and visits to NewCardholderID, or to a new card of its type if that is empty. */
    private JSONObject replaceLostCard(Map<String, String> p) throws JSONException {
        JSONObject a = user(p, false);
        if (a == null) {
            return fail(SIGN_IN);
        }
        JSONObject old = card(s(p, "OldCardholderID"));
        if (old == null || !owns(a, old)) {
            return fail("The card " + s(p, "OldCardholderID") + " is not one of your cards.");
        }
        String number = s(p, "NewCardholderID");
        JSONObject c;
        if (number.isEmpty()) {
            c = newCard(old.getInt("CardTypeID"), a);
        } else {
            c = card(number);
            if (c == old) {
                return fail("The new card number must differ from the lost card.");
            }
            if (!(c != null && owns(a, c))) {
                String refusal = freeCardRefusal(c, number, a);
                if (refusal != null) {
                    return fail(refusal);
                }
            }
            c.put("Owner", a.getString("CardholderID"));
        }
        for (JSONObject b : list(old.getJSONArray("Balances"))) {
            add(c, b.getString("MerchantID"), b.getInt("Balance"), b.getInt("PurchasesUnderProcess"));
        }
        for (JSONObject v : list(old.getJSONArray("Visits"))) {
            c.getJSONArray("Visits").put(v);
        }
        old.put("Status", "lost").put("Balances", new JSONArray()).put("Visits", new JSONArray());
        return ok("The card " + old.getString("CardholderID") + " was blocked and its balance moved to the card "
                + c.getString("CardholderID") + ".");
    }

    /** Retires the card with the number CardholderID, or else every active card of the mobile number MobileNumber. */
    private JSONObject reportLostLoggedOut(Map<String, String> p) throws JSONException {
        String number = s(p, "CardholderID");
        String mobile = s(p, "MobileNumber");
        List<String> blocked = new ArrayList<>();
        for (JSONObject c : cards) {
            JSONObject owner = owner(c);
            String cardMobile = owner == null ? c.getString("Mobile") : owner.getString("CellPhoneNumber");
            boolean hit = number.isEmpty() ? !mobile.isEmpty() && mobile.equals(cardMobile) : number.equals(c.getString("CardholderID"));
            if (hit && c.getString("Status").equals("active")) {
                c.put("Status", "lost");
                blocked.add(c.getString("CardholderID"));
            }
        }
        if (blocked.isEmpty()) {
            return fail("No active card was found for this card number or mobile number.");
        }
        return ok((blocked.size() == 1 ? "The card " + blocked.get(0) + " was" : "The cards " + String.join(", ", blocked) + " were")
                + " blocked. Visit one of our stores to get a new card.");
    }

    /** Moves the whole balance of CardHolderID1 to CardHolderID2 (points under process stay). */
    private JSONObject transferBalance(Map<String, String> p) throws JSONException {
        JSONObject a = user(p, false);
        if (a == null) {
            return fail(SIGN_IN);
        }
        JSONObject from = card(s(p, "CardHolderID1"));
        JSONObject to = card(s(p, "CardHolderID2"));
        if (from == null || to == null || !owns(a, from) || !owns(a, to)) {
            return fail("Both cards must be among your cards.");
        }
        if (from == to) {
            return fail("Please choose two different cards.");
        }
        int points = points(from);
        if (points == 0) {
            return fail("There is no balance on the card " + from.getString("CardholderID") + " to transfer.");
        }
        String fromCash = money(points * type(from).getDouble("PointValue"));
        for (JSONObject b : list(from.getJSONArray("Balances"))) {
            add(to, b.getString("MerchantID"), b.getInt("Balance"), 0);
            b.put("Balance", 0);
        }
        visit(from, "redeem", "Transfer to card " + to.getString("CardholderID"), fromCash);
        visit(to, "reward", "Transfer from card " + from.getString("CardholderID"), money(points * type(to).getDouble("PointValue")));
        return ok(points + " points were moved from the card " + from.getString("CardholderID") + " to the card "
                + to.getString("CardholderID") + ".");
    }

    private JSONObject cardholderBalance(Map<String, String> p) throws JSONException {
        JSONObject a = user(p, false);
        if (a == null) {
            return fail(SIGN_IN);
        }
        JSONObject c = card(s(p, "CardholderID"));
        if (c == null || !owns(a, c)) {
            return fail("The card " + s(p, "CardholderID") + " is not one of your cards.");
        }
        double value = type(c).getDouble("PointValue");
        int underProcess = 0;
        JSONArray list = new JSONArray();
        for (JSONObject b : list(c.getJSONArray("Balances"))) {
            underProcess += b.getInt("PurchasesUnderProcess");
            if (b.getInt("Balance") != 0 || b.getInt("PurchasesUnderProcess") != 0) {
                list.put(new JSONObject().put("MerchantId", b.getString("MerchantID"))
                        .put("MerchantName", merchant(b.getString("MerchantID")).getString("MerchantName"))
                        .put("Balance", b.getInt("Balance"))
                        .put("CashEquivalent", money(b.getInt("Balance") * value))
                        .put("PurchasesUnderProcess", b.getInt("PurchasesUnderProcess")));
            }
        }
        return ok("").put("Balance", "" + points(c)).put("CashEquivalent", money(points(c) * value))
                .put("GeneralBalanceStatus", "Active").put("MerchantBalanceStatus", "Active")
                .put("PurchasesUnderProcess", "" + underProcess).put("MerchantsBalances", list);
    }

    /** The caller's cards of the types the store accepts, with their balance at that store. */
    private JSONObject merchantCardholderBalances(Map<String, String> p) throws JSONException {
        JSONObject a = user(p, false);
        if (a == null) {
            return fail(SIGN_IN);
        }
        JSONObject m = merchant(s(p, "MerchantID"));
        if (m == null) {
            return fail("Unknown store.");
        }
        boolean issues = false;
        for (JSONObject tp : list(m.getJSONArray("CardTypesPoints"))) {
            issues |= type(tp.getInt("CardTypeID")).getBoolean("Requestable");
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : cardsOf(a)) {
            if (accepts(m, c.getInt("CardTypeID"))) {
                JSONObject b = balance(c, m.getString("MerchantID"));
                list.put(new JSONObject().put("CardholderID", c.getString("CardholderID"))
                        .put("CardTypeName", type(c).getString("CardTypeName"))
                        .put("CardTypeLogo", type(c).getString("CardTypeLogo"))
                        .put("Balance", b.getInt("Balance"))
                        .put("CashEquivalent", money(b.getInt("Balance") * type(c).getDouble("PointValue")))
                        .put("PurchasesUnderProcess", b.getInt("PurchasesUnderProcess")));
            }
        }
        return ok("").put("IsShowAddCard", issues ? "1" : "0").put("AddCardFlag", addCardFlag)
                .put("MerchantCardholderBalances", list);
    }

    /** One entry per card of the caller, in the order of GetAvailableCards, newest visits first. */
    private JSONObject lastTransactions(Map<String, String> p) throws JSONException {
        JSONObject a = user(p, false);
        if (a == null) {
            return fail(SIGN_IN);
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : cardsOf(a)) {
            List<JSONObject> visits = list(c.getJSONArray("Visits"));
            visits.sort((x, y) -> y.optString("Date").compareTo(x.optString("Date")));
            JSONArray redeems = new JSONArray();
            JSONArray rewards = new JSONArray();
            for (JSONObject v : visits) {
                (v.getString("Kind").equals("redeem") ? redeems : rewards).put(new JSONObject().put("Amount", v.getString("Amount"))
                        .put("Date", v.getString("Date")).put("MerchantName", v.getString("MerchantName")));
            }
            list.put(new JSONObject().put("CardTypeID", c.getInt("CardTypeID")).put("CardTypeName", type(c).getString("CardTypeName"))
                    .put("LastRedeemTransactions", redeems).put("LastRewardTransactions", rewards));
        }
        return ok("").put("CardTypes", list);
    }

    // ---- store, offer, deal and collect calls

    private JSONObject merchantsByCategory(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject m : list(seed.getJSONArray("Merchants"))) {
            if (("" + m.getInt("CategoryID")).equals(s(p, "CategoryID"))) {
                list.put(new JSONObject().put("MerchantID", m.getString("MerchantID")).put("MerchantName", m.getString("MerchantName"))
                        .put("MerchantLogo", m.getString("MerchantLogo")).put("Locations", locations(m, null)));
            }
        }
        return ok("").put("Merchants", list);
    }

    /** Balance figures are the caller's totals at the store ("" for guests); the Balance tab (ShowCard) is for signed-in users. */
    private JSONObject merchantProfile(Map<String, String> p) throws JSONException {
        JSONObject m = merchant(s(p, "MerchantID"));
        if (m == null) {
            return fail("Unknown store.");
        }
        JSONObject a = user(p, false);
        JSONArray points = new JSONArray();
        for (JSONObject tp : list(m.getJSONArray("CardTypesPoints"))) {
            points.put(new JSONObject().put("Cardtype", type(tp.getInt("CardTypeID")).getString("CardTypeName"))
                    .put("NumberOfPoints", tp.getString("NumberOfPoints")));
        }
        JSONArray branches = new JSONArray();
        for (JSONObject b : list(m.getJSONArray("Branches"))) {
            JSONObject branch = new JSONObject();
            for (String key : new String[] {"BranchName", "BranchNameAr", "BranchAddress", "BranchAddressAr", "BranchTelephone",
                    "BranchMobile", "BranchFax", "BranchNotes"}) {
                branch.put(key, b.getString(key));
            }
            branches.put(branch.put("Location", new JSONObject().put("CityID", b.getString("CityID"))
                    .put("Latitude", b.getString("Latitude")).put("Longitude", b.getString("Longitude"))));
        }
        JSONArray offers = new JSONArray();
        for (JSONObject o : offersOf(m.getString("MerchantID"))) {
            offers.put(new JSONObject().put("OfferID", o.getString("OfferID")).put("OfferName", o.getString("OfferName"))
                    .put("OfferImage", o.getString("OfferImage")).put("OfferTypeId", o.getString("OfferTypeId"))
                    .put("OfferTypeText", o.getString("OfferTypeText")).put("OfferLink", o.getString("OfferLink")));
        }
        return userAt(ok(""), a, m, "PurchasesUnderProcess").put("BalanceStatus", a == null ? "" : "Active")
                .put("HasOffer", offers.length() > 0).put("ShowCard", a == null ? 0 : 1).put("ShowReward", points.length() > 0 ? 1 : 0)
                .put("MerchantName", m.getString("MerchantName")).put("MerchantLogo", m.getString("MerchantLogo"))
                .put("MerchantBanner", m.getString("MerchantBanner")).put("OwnerID", m.getString("OwnerID"))
                .put("CardTypesPoints", points).put("MerchantBranches", branches).put("MerchantEoffers", offers);
    }

    private JSONObject branchImages(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject i : list(seed.getJSONArray("BranchImages"))) {
            if (i.getString("MerchantID").equals(s(p, "MerchantId"))) {
                list.put(new JSONObject().put("BranchId", i.getString("BranchId")).put("ImageName", i.getString("ImageName")));
            }
        }
        return ok("").put("BranchImages", list);
    }

    /** All offers, or those of one store when MerchantID is posted. */
    private JSONObject offers(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject o : p.containsKey("MerchantID") ? offersOf(s(p, "MerchantID")) : list(seed.getJSONArray("Offers"))) {
            list.put(new JSONObject().put("OfferID", o.getString("OfferID")).put("OfferName", o.getString("OfferName"))
                    .put("OfferImage", o.getString("OfferImage")).put("OfferTypeId", o.getString("OfferTypeId"))
                    .put("OfferTypeText", o.getString("OfferTypeText")).put("OfferIsNew", o.getString("OfferIsNew"))
                    .put("Locations", locations(merchant(o.getString("MerchantID")), o.getJSONArray("Branches"))));
        }
        return ok("").put("Offers", list);
    }

    private JSONObject offerDetails(Map<String, String> p) throws JSONException {
        JSONObject o = find("Offers", "OfferID", s(p, "OfferID"));
        if (o == null) {
            return fail("This offer is no longer available.");
        }
        JSONObject m = merchant(o.getString("MerchantID"));
        return userAt(ok(""), user(p, true), m, "PointsUnderProcess").put("OfferDetails", o.getString("OfferDetails"))
                .put("OfferImage", o.getString("OfferImage")).put("OfferLink", o.getString("OfferLink"))
                .put("MerchantName", m.getString("MerchantName")).put("MerchantLogo", m.getString("MerchantLogo"))
                .put("Locations", locations(m, o.getJSONArray("Branches")));
    }

    private JSONObject deals() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject d : list(seed.getJSONArray("Deals"))) {
            list.put(new JSONObject().put("DealID", d.getInt("DealID")).put("DealName", d.getString("DealName"))
                    .put("DealLogo", d.getString("DealLogo"))
                    .put("Locations", locations(merchant(d.getString("MerchantID")), d.getJSONArray("Branches"))));
        }
        return ok("").put("Edeals", list);
    }

    private JSONObject dealDetails(Map<String, String> p) throws JSONException {
        JSONObject d = find("Deals", "DealID", s(p, "DealID"));
        if (d == null) {
            return fail("This deal is no longer available.");
        }
        JSONObject m = merchant(d.getString("MerchantID"));
        return userAt(ok(""), user(p, true), m, "PointsUnderProcess").put("DealName", d.getString("DealName"))
                .put("DealLogo", d.getString("DealLogo")).put("DealDetails", d.getString("DealDetails"))
                .put("DealUrl", d.getString("DealUrl")).put("MerchantName", m.getString("MerchantName"))
                .put("MerchantLogo", m.getString("MerchantLogo")).put("Locations", locations(m, d.getJSONArray("Branches")));
    }

    /** Collects are for signed-in users only. */
    private JSONObject collects(Map<String, String> p) throws JSONException {
        if (user(p, true) == null) {
            return fail(SIGN_IN);
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : list(seed.getJSONArray("Collects"))) {
            list.put(new JSONObject().put("CollectID", c.getString("CollectID")).put("CollectName", c.getString("CollectName"))
                    .put("CollectImage", c.getString("CollectImage"))
                    .put("Locations", locations(merchant(c.getString("MerchantID")), c.getJSONArray("Branches"))));
        }
        return ok("").put("Collects", list);
    }

    private JSONObject collectDetails(Map<String, String> p) throws JSONException {
        JSONObject a = user(p, true);
        if (a == null) {
            return fail(SIGN_IN);
        }
        JSONObject c = find("Collects", "CollectID", s(p, "CollectID"));
        if (c == null) {
            return fail("This collect is no longer available.");
        }
        JSONObject m = merchant(c.getString("MerchantID"));
        return userAt(ok(""), a, m, "PointsUnderProcess").put("CollectDetails", c.getString("CollectDetails"))
                .put("CollectImage", c.getString("CollectImage")).put("hyperlink", c.getString("hyperlink"))
                .put("MerchantName", m.getString("MerchantName")).put("MerchantLogo", m.getString("MerchantLogo"))
                .put("Locations", locations(m, c.getJSONArray("Branches")));
    }

    // ---- helpers

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("Result", true).put("ErrorDesc", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("Result", false).put("ErrorDesc", message);
    }

    private static String s(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The signed-in account of the Token; with checkId the posted CardholderID must be its id too. */
    private JSONObject user(Map<String, String> p, boolean checkId) throws JSONException {
        JSONObject a = sessions.get(s(p, "Token"));
        return a != null && checkId && !a.getString("CardholderID").equals(s(p, "CardholderID")) ? null : a;
    }

    private JSONObject account(String username) throws JSONException {
        for (JSONObject a : accounts) {
            if (a.getString("Username").equalsIgnoreCase(username)) {
                return a;
            }
        }
        return null;
    }

    private JSONObject owner(JSONObject card) throws JSONException {
        for (JSONObject a : accounts) {
            if (a.getString("CardholderID").equals(card.getString("Owner"))) {
                return a;
            }
        }
        return null;
    }

    private JSONObject find(String array, String key, String value) throws JSONException {
        for (JSONObject o : list(seed.getJSONArray(array))) {
            if (o.getString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private JSONObject merchant(String id) throws JSONException {
        return find("Merchants", "MerchantID", id);
    }

    private JSONObject type(int id) throws JSONException {
        return find("CardTypes", "CardTypeID", "" + id);
    }

    private JSONObject type(JSONObject card) throws JSONException {
        return type(card.getInt("CardTypeID"));
    }

    private JSONObject card(String number) throws JSONException {
        for (JSONObject c : cards) {
            if (c.getString("CardholderID").equals(number)) {
                return c;
            }
        }
        return null;
    }

    private boolean owns(JSONObject account, JSONObject card) throws JSONException {
        return card.getString("Owner").equals(account.getString("CardholderID")) && card.getString("Status").equals("active");
    }

    /** The active cards of the account, in the order they were added. */
    private List<JSONObject> cardsOf(JSONObject account) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : cards) {
            if (owns(account, c)) {
                list.add(c);
            }
        }
        return list;
    }

    /** Why the card cannot be given to the account, or null when it is an active card without owner. */
    private String freeCardRefusal(JSONObject card, String number, JSONObject account) throws JSONException {
        if (card == null) {
            return "No card with the number " + number + " was found.";
        }
        if (!card.getString("Status").equals("active")) {
            return "The card " + number + " was reported lost.";
        }
        if (card.getString("Owner").equals(account.getString("CardholderID"))) {
            return "The card " + number + " is already one of your cards.";
        }
        if (!card.getString("Owner").isEmpty()) {
            return "The card " + number + " belongs to another cardholder.";
        }
        return null;
    }

    /** A new virtual card with the next free 16-digit number. */
    private JSONObject newCard(int typeId, JSONObject account) throws JSONException {
        long last = 0;
        for (JSONObject c : cards) {
            last = Math.max(last, Long.parseLong(c.getString("CardholderID")));
        }
        JSONObject c = new JSONObject().put("CardholderID", String.format("%016d", last + 1)).put("CardTypeID", typeId)
                .put("Owner", account.getString("CardholderID")).put("Status", "active").put("Mobile", "")
                .put("Balances", new JSONArray()).put("Visits", new JSONArray());
        cards.add(c);
        return c;
    }

    private int points(JSONObject card) throws JSONException {
        int sum = 0;
        for (JSONObject b : list(card.getJSONArray("Balances"))) {
            sum += b.getInt("Balance");
        }
        return sum;
    }

    /** The card's balance entry at the store, or a zero entry (not kept) when it has none. */
    private JSONObject balance(JSONObject card, String merchantId) throws JSONException {
        for (JSONObject b : list(card.getJSONArray("Balances"))) {
            if (b.getString("MerchantID").equals(merchantId)) {
                return b;
            }
        }
        return new JSONObject().put("MerchantID", merchantId).put("Balance", 0).put("PurchasesUnderProcess", 0);
    }

    /** Adds points and points under process to the card's balance at the store. */
    private void add(JSONObject card, String merchantId, int points, int underProcess) throws JSONException {
        JSONObject b = balance(card, merchantId);
        if (!list(card.getJSONArray("Balances")).contains(b)) {
            card.getJSONArray("Balances").put(b);
        }
        b.put("Balance", b.getInt("Balance") + points).put("PurchasesUnderProcess", b.getInt("PurchasesUnderProcess") + underProcess);
    }

    private void visit(JSONObject card, String kind, String text, String amount) throws JSONException {
        card.getJSONArray("Visits").put(new JSONObject().put("Kind", kind)
                .put("Date", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")))
                .put("MerchantName", text).put("Amount", amount));
    }

    private boolean accepts(JSONObject merchant, int typeId) throws JSONException {
        for (JSONObject tp : list(merchant.getJSONArray("CardTypesPoints"))) {
            if (tp.getInt("CardTypeID") == typeId) {
                return true;
            }
        }
        return false;
    }

    /** Puts Balance, CashEquivalent and the points under process (key underProcessKey) of the account at the store; "" for guests. */
    private JSONObject userAt(JSONObject reply, JSONObject account, JSONObject merchant, String underProcessKey) throws JSONException {
        if (account == null) {
            return reply.put("Balance", "").put("CashEquivalent", "").put(underProcessKey, "");
        }
        int points = 0;
        int underProcess = 0;
        double cash = 0;
        for (JSONObject c : cardsOf(account)) {
            JSONObject b = balance(c, merchant.getString("MerchantID"));
            points += b.getInt("Balance");
            underProcess += b.getInt("PurchasesUnderProcess");
            cash += b.getInt("Balance") * type(c).getDouble("PointValue");
        }
        return reply.put("Balance", "" + points).put("CashEquivalent", money(cash)).put(underProcessKey, "" + underProcess);
    }

    private List<JSONObject> offersOf(String merchantId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : list(seed.getJSONArray("Offers"))) {
            if (o.getString("MerchantID").equals(merchantId)) {
                list.add(o);
            }
        }
        return list;
    }

    /** The store's branches (those in branchIds, or all when it is null) as Locations entries. */
    private JSONArray locations(JSONObject merchant, JSONArray branchIds) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject b : list(merchant.getJSONArray("Branches"))) {
            boolean listed = branchIds == null;
            for (int i = 0; !listed && i < branchIds.length(); i++) {
                listed = branchIds.getString(i).equals(b.getString("BranchId"));
            }
            if (listed) {
                list.put(new JSONObject().put("BranchAddress", b.getString("BranchAddress")).put("CityID", b.getString("CityID"))
                        .put("Latitude", b.getString("Latitude")).put("Longitude", b.getString("Longitude")));
            }
        }
        return list;
    }
}
