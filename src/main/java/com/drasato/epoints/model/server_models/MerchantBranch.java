/*
 * Plain serializable holder for one branch's address, phone numbers, notes and name, with separate
 * Ar-suffixed name and address fields, plus a Location. Every getter and setter reads or writes
 * its field directly, with no checks or conversion.
 */
package com.drasato.epoints.model.server_models;

import java.io.Serializable;

public class MerchantBranch implements Serializable{

    /**
     * Fixed so that serialized branches stay readable while the class's fields stay compatible;
     * changing it makes existing serialized data fail to load.
     */
    private static final long serialVersionUID = -1982325211356264630L;

    public MerchantBranch(){

    }

    public String getBranchAddress() {
        return branchAddress;
    }

    public void setBranchAddress(String branchAddress) {
        this.branchAddress = branchAddress;
    }

    public String getBranchAddressAr() {
        return branchAddressAr;
    }

    public void setBranchAddressAr(String branchAddressAr) {
        this.branchAddressAr = branchAddressAr;
    }

    public String getBranchFax() {
        return branchFax;
    }

    public void setBranchFax(String branchFax) {
        this.branchFax = branchFax;
    }

    public String getBranchMobile() {
        return branchMobile;
    }

    public void setBranchMobile(String branchMobile) {
        this.branchMobile = branchMobile;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getBranchNameAr() {
        return branchNameAr;
    }

    public void setBranchNameAr(String branchNameAr) {
        this.branchNameAr = branchNameAr;
    }

    public String getBranchNotes() {
        return branchNotes;
    }

    public void setBranchNotes(String branchNotes) {
        this.branchNotes = branchNotes;
    }

    public String getBranchTelephone() {
        return branchTelephone;
    }

    public void setBranchTelephone(String branchTelephone) {
        this.branchTelephone = branchTelephone;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * All fields start null and are package-private, so code in this package can also set them
     * without going through the setters.
     */
    String branchAddress;
    String branchAddressAr;
    String branchFax;
    String branchMobile;
    String branchName;
    String branchNameAr;
    String branchNotes;
    String branchTelephone;
    Location location;
}
