/*
 * Serializable offer with an id, name, image, type fields, a new-flag string, its locations and an
 * OfferDetails. The copy constructor builds an Offer whose location list and details are new
 * objects made from the source's. Changes to the copy's list therefore do not reach the source.
 */
package com.drasato.epoints.model.server_models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Offer implements Serializable {
    public Offer(){
    }

    /**
     * Copies the id, name and new flag, but not offerImage, offerTypeText or offerTypeId, which
     * keep their initial values in the copy. The source's locations list must be set, because its
     * size is read. A null offerDetails yields an OfferDetails with every field null.
     */
    public Offer(Offer offer){
        offerId = offer.getOfferId();
        offerName = offer.getOfferName();
        offerIsNew = offer.getOfferIsNew();
        locations = new ArrayList<Location>();

        for(int i=0; i<offer.getLocations().size(); i++) {
            locations.add(new Location(offer.getLocations().get(i)));
        }
        offerDetails = new OfferDetails(offer.getOfferDetails());
    }

    private String offerId = "";

    private String offerName = "";

    private String offerImage = "";

    /**
     * Only offerIsNew gets the initializer "0"; offerTypeText and offerTypeId start null.
     */
    private String offerTypeText, offerTypeId, offerIsNew = "0";
    private List<Location> locations;
    private OfferDetails offerDetails;

    public String getOfferTypeId() {
        return offerTypeId;
    }

    public void setOfferTypeId(String offerTypeId) {
        this.offerTypeId = offerTypeId;
    }

    public String getOfferTypeText() {
        return offerTypeText;
    }

    public void setOfferTypeText(String offerTypeText) {
        this.offerTypeText = offerTypeText;
    }

    public String getOfferIsNew() {
        return offerIsNew;
    }

    public void setOfferIsNew(String offerIsNew) {
        this.offerIsNew = offerIsNew;
    }

    public String getOfferId() {
        return offerId;
    }

    /**
     * Falls back to 1 when offerId is not a whole number, so "7" gives 7 and "x7" gives 1.
     */
    public int getOfferIdAsInteger() {
        int id = 1;
        try {
            id = Integer.parseInt(offerId);
        } catch (NumberFormatException e) {
        }

        return id;
    }

    public void setOfferId(String OfferId) {
        this.offerId = OfferId;
    }

    public String getOfferName() {
        return offerName;
    }

    public void setOfferName(String OfferName) {
        this.offerName = OfferName;
    }

    public String getOfferImage() {
        return offerImage;
    }

    public void setOfferImage(String offerImage) {
        this.offerImage = offerImage;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public OfferDetails getOfferDetails() {
        return offerDetails;
    }

    public void setOfferDetails(OfferDetails offerDetails) {
        this.offerDetails = offerDetails;
    }
}
