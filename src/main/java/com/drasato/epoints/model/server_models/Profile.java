/*
 * Holds the cardholder's profile as text, with every field starting empty so it can be posted
 * without null checks. Only the college and the date of birth are converted on read. The college
 * is parsed to an integer on each call, and the stored yyyy/MM/dd date is turned into app-format
 * text or a Date through DateTimeUtils. The state has two getters over one field.
 */
package com.drasato.epoints.model.server_models;

import java.util.Date;

import utils.DateTimeUtils;

/**
 * Cardholder profile. String fields start as "" because the tasks post them in a Hashtable. The
 * date of birth is kept once, in the server format yyyy/MM/dd.
 */
public class Profile {
    private String firstName = "";
    private String lastName = "";
    private String emailAddress = "";
    private String cellPhoneNumber = "";
    private String address = "";
    private String city = "";
    private String state = "";
    private String college = "";
    /**
     * Set only through setDateOfBirthInServerFormat, so both the app-format text and the Date are
     * derived from this one string.
     */
    private String dateOfBirth = "";
    private String gender = "";
    private String zip = "";
    /**
     * Separate from Card's password, so changing one does not change the other.
     */
    private String password = "";

    public Profile() {
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getCellPhoneNumber() {
        return cellPhoneNumber;
    }

    public void setCellPhoneNumber(String cellPhoneNumber) {
        this.cellPhoneNumber = cellPhoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    /**
     * The state is held as the text of its id, so getState and getStateId return the same value.
     */
    public String getStateId() {
        return state;
    }

    public void setState(String state) {
        // Whatever is set here is also what getStateId returns as the id.
        this.state = state;
    }

    /**
     * Stores the text unchanged; parsing waits until getIntCollege.
     */
    public void setStringCollege(String college) {
        this.college = college;
    }

    /**
     * Falls back to 0 when the college text is not an integer, including the default "".
     */
    public int getIntCollege() {
        int collegeId = 0;
        try {
            // parseInt does not trim, so "12" gives 12 but " 12" or "12a" gives 0.
            collegeId = Integer.parseInt(college);
        } catch (NumberFormatException e) {
        }
        return collegeId;
    }

    public String getDateOfBirthInServerFormat() {
        return dateOfBirth;
    }

    public void setDateOfBirthInServerFormat(String dateOfBirth) {
        // The text should follow yyyy/MM/dd, because both readers parse it with that pattern.
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * The stored date as MM-dd-yyyy. No date gives "", which the profile screen shows as "not set".
     */
    public String getDateOfBirthInAppFormat() {
        if (dateOfBirth.equals("")) {
            return "";
        }
        // For example, "1990/03/25" becomes "03-25-1990".
        return DateTimeUtils.convertDateTimeFormat(dateOfBirth, DateTimeUtils.DATEFORMAT_yyyy_MM_dd_slash,
                DateTimeUtils.DATEFORMAT_MM_dd_yyyy);
    }

    /**
     * Never null: a missing or unreadable date gives the current date.
     */
    public Date getDateOfBirth() {
        // Parsed with the same yyyy/MM/dd pattern the field is stored in.
        return DateTimeUtils.StringDateToDate(dateOfBirth, DateTimeUtils.DATEFORMAT_yyyy_MM_dd_slash);
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
