/*
 * Carries one area's numeric id, its name and its city id as text, filled through setters only;
 * nothing reads them back through this class.
 */
package com.drasato.epoints.model.server_models;

public class Area {
    private int areaId;
    private String areaName;
    private String cityId;

    public Area() {
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
