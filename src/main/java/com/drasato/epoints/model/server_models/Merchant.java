/*
 * Holds one merchant as the server sends it, with id, logo, name, category, profile, locations and
 * branch images, and offers static helpers that work over the merchant list kept by DataManager.
 * getMerchantById looks a merchant up by id. getMerchantAdapter and getIndexOfMerchantByName each
 * rebuild the same sorted list of names, so a spinner position and the index method agree only
 * while the merchant list does not change between the two calls.
 */
package com.drasato.epoints.model.server_models;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.controller.managers.DataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Merchant {
    /**
     * Starts as an empty list rather than null; the setter replaces the list object itself.
     */
    private List<BranchImage> branchImages = new ArrayList<BranchImage>();

    public Merchant(){

    }

    public MerchantProfile getMerchantProfile(){
        return merchantProfile;
    }

    public void setMerchantProfile(MerchantProfile merchantProfile){
        this.merchantProfile = merchantProfile;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public List<BranchImage> getBranchImages() {
        return branchImages;
    }

    public void setBranchImages(List<BranchImage> branchImages) {
        this.branchImages = branchImages;
    }

    /**
     * Parses the string id and falls back to 1 when it is null or not a whole number, so "42"
     * gives 42 and "abc" gives 1.
     */
    public int getMerchantIdAsInteger() {
        int id = 1;
        try {
            id = Integer.parseInt(merchantId);
        } catch (NumberFormatException e) {
        }

        return id;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantLogo() {
        return merchantLogo;
    }

    public void setMerchantLogo(String merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    String merchantId;
    String merchantLogo;
    String merchantName;
    MerchantProfile merchantProfile;
    /**
     * Starts empty, like branchImages, while the string fields above start null and categoryId
     * starts at 0.
     */
    List<Location> locations = new ArrayList<Location>();
    int categoryId;

    /**
     * Walks DataManager's merchant list in order and returns the first merchant whose id matches
     * ignoring case, so "ab12" finds "AB12". Returns null when nothing matches or the list is
     * empty.
     */
    public static Merchant getMerchantById(String merchantId) {
        for (int i = 0; i < DataManager.getInstance().getMerchants().size(); i++) {
            if (DataManager.getInstance().getMerchants().get(i).getMerchantId().equalsIgnoreCase(merchantId)) {
                return DataManager.getInstance().getMerchants().get(i);
            }
        }
        return null;
    }


    /**
     * Names are sorted ignoring case so that spinner positions line up with the index returned by
     * getIndexOfMerchantByName.
     */
    public static ArrayAdapter<String> getMerchantAdapter(Context applicationContext) {
        List<Merchant> merchants = DataManager.getInstance().getMerchants();
        ArrayList<String> merchantsArray = new ArrayList<>();
        for (Merchant merchant : merchants) {
            merchantsArray.add(merchant.getMerchantName());
        }
        // Keep this comparator identical to the one in getIndexOfMerchantByName, or the indexes will
        // point at the wrong names.
        Collections.sort(merchantsArray, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        // The adapter holds only the sorted names, so a selected position maps to a name, not to
        // an index in DataManager's list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                applicationContext, R.layout.spinner_item, merchantsArray);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adapter;
    }

    public static int getIndexOfMerchantByName(Context applicationContext, String merchantName) {
        List<Merchant> merchants = DataManager.getInstance().getMerchants();
        ArrayList<String> merchantsArray = new ArrayList<>();
        for (Merchant merchant : merchants) {
            merchantsArray.add(merchant.getMerchantName());
        }
        Collections.sort(merchantsArray, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        // With names "beta", "Alpha" and "gamma", the sorted list is "Alpha", "beta", "gamma", so
        // "BETA" gives 1. A name that matches nothing also gives 0, the same as the first entry.
        for (int i = 0; i < merchantsArray.size(); i++) {
            if (merchantsArray.get(i).equalsIgnoreCase(merchantName))
                return i;
        }
        return 0;
    }
}
