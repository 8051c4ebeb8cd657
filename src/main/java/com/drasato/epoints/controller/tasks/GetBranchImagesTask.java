/*
 * Fetches the image list for one merchant's branches. The constructor fills postData with the
 * card's clone ID, the card's country ID and the merchant ID. parse then turns the server's JSON
 * reply into BranchImage objects: it reads the shared metadata through parseMetaData, walks the
 * BranchImages array, passes the list to the Merchant given to the constructor and sets it as the
 * TaskResult's result object. Only parse fills the list field, so getBranchImages returns an empty
 * list until a reply has been parsed.
 */
package com.drasato.epoints.controller.tasks;

import com.drasato.epoints.model.server_models.BranchImage;
import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.Merchant;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBranchImagesTask extends Task {

    public static final String API_NAME = "GetBranchImages";

    /**
     * INPUT *
     */
    public static final String INPUT_BRANCH_MERCHANT_ID = "MerchantId";
    public static final String INPUT_BRANCH_ID = "BranchId";

    /**
     * OUTPUT *
     */
    public static final String OUTPUT_BRANCH_IMAGES = "BranchImages";
    public static final String OUTPUT_BRANCH_ID = "BranchId";
    public static final String OUTPUT_BRANCH_IMAGE_NAME = "ImageName";

    /**
     * DATA *
     */
    private List<BranchImage> branchImages = new ArrayList<BranchImage>();
    private Merchant merchant;

    public GetBranchImagesTask(Card card, Merchant merchant) {

        this.merchant = merchant;

        this.setApiName(API_NAME);

        // Adding the merchant ID as a suffix makes the name differ per merchant, e.g. merchant ID
        // 42 gives GetBranchImages_42.
        this.setApiDBName(API_NAME + "_" + merchant.getMerchantId());
        this.setStatusMessage("Reading data from server...");

        this.setBlookable(false);
        this.setCashable(true);

        // Concatenating with "" turns the numeric IDs into text, e.g. clone ID 7 becomes "7".
        postData.put("CloneID", "" + card.getCloneId());
        postData.put("CountryID", "" + card.getCountryId());
        postData.put(INPUT_BRANCH_MERCHANT_ID, merchant.getMerchantId());
    }

    public List<BranchImage> getBranchImages(){
        return this.branchImages;
    }

    @Override
    protected TaskResult parse(String data) throws Exception {

        JSONObject jObj = new JSONObject(data);

        TaskResult tr = this.parseMetaData(jObj);

        // getJSONArray throws when the BranchImages key is missing, which ends parse before any
        // image is added.
        JSONArray jBranchImages = jObj.getJSONArray(OUTPUT_BRANCH_IMAGES);

        for (int i = 0; i < jBranchImages.length(); i ++){

            BranchImage mBranchImage = new BranchImage();

            JSONObject jBranchImage = jBranchImages.getJSONObject(i);

            try{

                mBranchImage.setBranchId(jBranchImage.optString(OUTPUT_BRANCH_ID, ""));
                mBranchImage.setImageName(jBranchImage.optString(OUTPUT_BRANCH_IMAGE_NAME, ""));

            } catch (Exception e) {
                // Do nothing...
            }

            this.branchImages.add(mBranchImage);

        }

        merchant.setBranchImages(branchImages);

        tr.setResultObject(this.branchImages);

        return tr;
    }
}
