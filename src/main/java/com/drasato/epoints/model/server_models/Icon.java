/*
 * Holds one menu icon's id, status, badge count, hidden flag and add-card mode. Static int codes
 * name the three add-card modes and the fourteen icon positions, and an instance carries only an
 * iconId string that this class does not tie to those codes.
 */
package com.drasato.epoints.model.server_models;

/**
 * class stores the info of each icon
 **/

public class Icon {
    /**
     * These are the values AddCardFlag is compared with. An AddCardFlag that was never set stays
     * 0, which is none of the three.
     */
    public static int ADD_CARD_FLAG_BOTH = 1;
    public static int ADD_CARD_FLAG_PHYSICAL = 2;
    public static int ADD_CARD_FLAG_VIRTUAL = 3;
    private String iconId;

    /**
     * The ICON_ codes run from 0 to 13 with no gaps. They form a separate set from the
     * ADD_CARD_FLAG_ values, even where the numbers are equal, such as ICON_MY_CARDS and
     * ADD_CARD_FLAG_BOTH, which are both 1.
     */
    public static int ICON_REGISTER = 0;
    public static int ICON_MY_CARDS = 1;
    public static int ICON_ADD_NEW_CARD = 2;
    public static int ICON_CARDS_BALANCES = 3;
    public static int ICON_REPORT_LOST_CARD = 4;
    public static int ICON_TRANSFER_BALANCE = 5;
    public static int ICON_REWARDING_PARTNERS = 6;
    public static int ICON_SPECIAL_OFFERS = 7;
    public static int ICON_EPOINTS_COLLECT = 8;
    public static int ICON_PURCHASE_DEALS = 9;
    public static int ICON_MY_PROFILE = 10;

    public static int ICON_ABOUT_US = 11;
    public static int ICON_LOGIN = 12;
    public static int ICON_LOGOUT = 13;

    public int getAddCardFlag() {
        return AddCardFlag;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setAddCardFlag(int addCardFlag) {
        AddCardFlag = addCardFlag;
    }

    private String status;
    /**
     * The badge count starts at 0 and hidden starts as false until they are set.
     */
    private int iconBadge;
    private int AddCardFlag;
    private boolean hidden;

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getIconBadge() {
        return iconBadge;
    }

    public void setIconBadge(int iconBadge) {
        this.iconBadge = iconBadge;
    }
}
