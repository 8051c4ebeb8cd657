/*
 * A serializable branch location with area id, address, city id, latitude, longitude and merchant
 * id, all kept as strings. Every field except merchantId starts as "". The numeric accessors parse
 * these strings and fall back to fixed values, so callers always get a number even from empty or
 * bad input. The copy constructor is what Collect, Deal and their detail classes use to copy
 * location lists.
 */
package com.drasato.epoints.model.server_models;

import java.io.Serializable;

/**
 * class stores the info of separated location
 **/

public class Location implements Serializable {

    private static final long serialVersionUID = 6377217931422068340L;

    public Location() {
    }

    /**
     * Five fields are copied, but merchantId is not and stays null. A null source gives an
     * instance that keeps the "" defaults.
     */
    public Location(Location location) {
        if (location != null) {

            this.areaId = location.getAreaId();
            this.branchAddress = location.getBranchAddress();
            this.cityId = location.getCityId();
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();

        }
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getBranchAddress() {
        return branchAddress;
    }

    public void setBranchAddress(String branchAddress) {
        this.branchAddress = branchAddress;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * Any exception from parsing is caught, so "", null or text that is not a number all give 0.0;
     * for example, "25.2" gives 25.2 and "" gives 0.0.
     */
    public double getLatitudeDouble() {
        double latitudeDouble = 0.0;
        try {
            latitudeDouble = Double.parseDouble(this.latitude);
        } catch (Exception e) {
        }
        return latitudeDouble;
    }


    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Parsing works the same way as for latitude, so two failed parses give (0.0, 0.0), which
     * looks the same as a real point at zero latitude and longitude.
     */
    public double getLongitudeDouble() {
        double longitudeDouble = 0.0;
        try {
            longitudeDouble = Double.parseDouble(this.longitude);
        } catch (Exception e) {
        }
        return longitudeDouble;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMerchantId() {
        return merchantId;
    }
    /**
     * This uses the same fallback as Collect.getCollectIdAsInteger: "12" gives 12, while "x", ""
     * or a null id (which parseInt reports as NumberFormatException) give 1.
     */
    public int getMerchantIdAsInteger() {
        int merchantId = 1;
        try {
            merchantId = Integer.parseInt(this.merchantId);
        } catch (NumberFormatException e) {
        }
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * merchantId has no default, so unlike the other strings it is null until setMerchantId is
     * called.
     */
    private String merchantId;

    private String areaId = "";
    private String branchAddress = "";
    private String cityId = "";
    private String latitude = "";
    private String longitude = "";
}
