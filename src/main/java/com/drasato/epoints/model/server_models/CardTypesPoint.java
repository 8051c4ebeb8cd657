/*
 * A serializable pair of a card type and its number of points, both kept as strings. The fields
 * are package-private, so code in the same package can reach them without the accessors, and the
 * fixed serialVersionUID keeps the serialized form stable.
 */
package com.drasato.epoints.model.server_models;

import java.io.Serializable;

public class CardTypesPoint implements Serializable {

    private static final long serialVersionUID = -8512683379554797837L;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getNumberOfPoints() {
        return numberOfPoints;
    }

    public void setNumberOfPoints(String numberOfPoints) {
        this.numberOfPoints = numberOfPoints;
    }

    String cardType;
    String numberOfPoints;

}
