/*
 * Holds a collect entry's id, name, image, branch locations and CollectDetails. The copy
 * constructor builds new Location and CollectDetails objects from the source, so changes to the
 * copy's nested objects or location list leave the source as it was. getCollectIdAsInteger turns
 * the string id into a number with a fallback.
 */
package com.drasato.epoints.model.server_models;

import java.util.ArrayList;
import java.util.List;

/**
 * class store info of separated collect
 **/

public class Collect {
    private String collectId = "";
    private String collectName = "";
    private String collectImage = "";
    /**
     * This is null after the no-argument constructor until setLocations is called.
     */
    private List<Location> locations;
    private CollectDetails collectDetails;

    public Collect() {
    }

    /**
     * The source and its locations list must not be null, because size() is called on that list.
     * collectImage is not copied and keeps its "" start value. A null getCollectDetails() is
     * passed on and gives a CollectDetails whose fields are all null.
     */
    public Collect(Collect collect) {
        collectId = collect.getCollectId();
        collectName = collect.getCollectName();

        locations = new ArrayList<>();
        for (int i = 0; i < collect.getLocations().size(); i++)
            locations.add(new Location(collect.getLocations().get(i)));

        collectDetails = new CollectDetails(collect.getCollectDetails());
    }

    public String getCollectImage() {
        return collectImage;
    }

    public void setCollectImage(String collectImage) {
        this.collectImage = collectImage;
    }

    public String getCollectId() {
        return collectId;
    }

    /**
     * Any id that Integer.parseInt rejects, including "", null and "abc", gives the fallback 1:
     * "42" gives 42, while "" gives 1.
     */
    public int getCollectIdAsInteger() {
        int collectId = 1;
        try {
            collectId = Integer.parseInt(this.collectId);
        } catch (NumberFormatException e) {
        }
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public String getCollectName() {
        return collectName;
    }

    public void setCollectName(String collectName) {
        this.collectName = collectName;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public CollectDetails getCollectDetails() {
        return collectDetails;
    }

    public void setCollectDetails(CollectDetails collectDetails) {
        this.collectDetails = collectDetails;
    }
}
