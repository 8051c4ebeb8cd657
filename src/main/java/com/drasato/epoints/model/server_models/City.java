/*
 * Holds a city's numeric id and name, with two static lookups over the DataManager city list: the
 * position of a name, and the name for an id.
 */
package com.drasato.epoints.model.server_models;

import com.drasato.epoints.controller.managers.DataManager;

public class City {
    private int cityId;
    private String cityName;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * Both sides are trimmed and compared ignoring case, so " Abc " matches "abc". No match
     * returns 0, the same result as the first city.
     */
    public static int getIndexOfCityByName(String cityName) {
        for (int i = 0; i < DataManager.getInstance().getCities().size(); i++) {
            if (DataManager.getInstance().getCities().get(i).getCityName().trim().
                    equalsIgnoreCase(cityName.trim())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The int id becomes text through "" + cityId so it can be compared with the string argument:
     * id 7 matches "7" but not "07". No match returns "".
     */
    public static String getCityNameById(String cityId) {
        for (int i = 0; i < DataManager.getInstance().getCities().size(); i++) {
            if (cityId.equalsIgnoreCase("" + DataManager.getInstance().getCities().get(i).cityId)) {
                return DataManager.getInstance().getCities().get(i).getCityName();

            }
        }
        return "";
    }
}
