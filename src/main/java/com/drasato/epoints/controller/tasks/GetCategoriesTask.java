/*
 * Fetches the category list for a card, posting the cardholder ID, clone ID, country ID and token.
 * parse reads metadata through parseMetaData, turns each entry of the Categorys array into a
 * Category and sets the accumulated list as the TaskResult's result object. getCategories returns
 * that same list.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Category;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCategoriesTask extends Task {

    public static final String API_NAME = "GetCategories";

    /**
     * OUTPUT *
     */
    public static final String OUTPUT_CATEGORIES = "Categorys";
    public static final String OUTPUT_CATEGORY_ID = "CategoryID";
    public static final String OUTPUT_CATEGORY_NAME = "CategoryName";

    /**
     * DATA *
     */
    private List<Category> categories = new ArrayList<Category>();

    public GetCategoriesTask(Card card) {

        this.setApiName(API_NAME);
        this.setStatusMessage("Reading data from server...");

        this.setBlookable(false);
        this.setCashable(true);

        postData.put("CardholderID", card.getCardHolderId());
        postData.put("CloneID", "" + card.getCloneId());
        postData.put("CountryID", "" + card.getCountryId());
        postData.put("Token", card.getToken());

    }

    public List<Category> getCategories(){
        return this.categories;
    }

    @Override
    protected TaskResult parse(String data) throws Exception {

        JSONObject jObj = new JSONObject(data);

        TaskResult tr = this.parseMetaData(jObj);

        // The key is spelled Categorys to match the reply. If it is missing, getJSONArray throws
        // and parse ends without a result.
        JSONArray jCategories = jObj.getJSONArray(OUTPUT_CATEGORIES);

        for (int i = 0; i < jCategories.length(); i ++){

            Category mCategory = new Category();
            JSONObject jCategory = jCategories.getJSONObject(i);

            try{
                // A missing or non-numeric CategoryID skips the name as well, but the blank
                // Category is still added. Whenever parse completes, the list length therefore
                // equals the array length.
                mCategory.setCategoryId(jCategory.getInt(OUTPUT_CATEGORY_ID));
                mCategory.setCategoryName(jCategory.getString(OUTPUT_CATEGORY_NAME));
            } catch (Exception e) {
                // Do nothing...
            }

            this.categories.add(mCategory);

        }

        tr.setResultObject(this.categories);

        return tr;
    }
}
