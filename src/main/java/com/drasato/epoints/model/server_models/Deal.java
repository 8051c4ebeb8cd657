/*
 * Holds a deal's numeric id, logo, name, branch locations and DealDetails. Its copy constructor
 * rebuilds the location list and the details, so a copy's nested objects are kept apart from the
 * source's.
 */
package com.drasato.epoints.model.server_models;

import java.util.ArrayList;
import java.util.List;

public class Deal {
    private int dealId;
    private String dealLogo;
    private String dealName;
    /**
     * This is null after the no-argument constructor until setLocations is called.
     */
    private List<Location> locations;
    private DealDetails dealDetails;

    public Deal() {
    }

    /**
     * Both the source and its locations list are dereferenced, so neither may be null. A null
     * getDealDetails() is accepted and produces a DealDetails whose fields are all null.
     */
    public Deal(Deal deal) {
        this.dealId = deal.getDealId();
        this.dealLogo = deal.getDealLogo();
        this.dealName = deal.getDealName();

        this.locations = new ArrayList<>();
        for (int i = 0; i < deal.getLocations().size(); i++)
            this.locations.add(new Location(deal.getLocations().get(i)));

        this.dealDetails = new DealDetails(deal.getDealDetails());
    }


    public int getDealId() {
        return dealId;
    }

    public void setDealId(int dealId) {
        this.dealId = dealId;
    }

    public String getDealLogo() {
        return dealLogo;
    }

    public void setDealLogo(String dealLogo) {
        this.dealLogo = dealLogo;
    }

    public String getDealName() {
        return dealName;
    }

    public void setDealName(String dealName) {
        this.dealName = dealName;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public DealDetails getDealDetails() {
        return dealDetails;
    }

    public void setDealDetails(DealDetails dealDetails) {
        this.dealDetails = dealDetails;
    }
}
