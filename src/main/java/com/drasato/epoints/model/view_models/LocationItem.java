/*
 * Holds one branch location as five strings: area and city identifiers, a street address, and
 * latitude and longitude. The coordinates are kept as text, so callers must parse them to get
 * numbers.
 */
package com.drasato.epoints.model.view_models;

public class LocationItem {
	private String AreaID;
	private String BranchAddress;
	private String CityID;
	private String Latitude;
	private String Longitude;
	
	public LocationItem() {

	}
	/**
	 * Passes every argument through its setter. The no-argument constructor instead leaves all
	 * five fields null.
	 */
	public LocationItem(String areaID, String branchAddress, String cityID,
			String latitude, String longitude) {
		super();
		setAreaID(areaID);
		setBranchAddress(branchAddress);
		setCityID(cityID);
		setLatitude(latitude);
		setLongitude(longitude);
	}
	public String getAreaID() {
		return AreaID;
	}
	public void setAreaID(String areaID) {
		AreaID = areaID;
	}
	public String getBranchAddress() {
		return BranchAddress;
	}
	public void setBranchAddress(String branchAddress) {
		BranchAddress = branchAddress;
	}
	public String getCityID() {
		return CityID;
	}
	public void setCityID(String cityID) {
		CityID = cityID;
	}
	public String getLatitude() {
		return Latitude;
	}
	public void setLatitude(String latitude) {
		Latitude = latitude;
	}
	public String getLongitude() {
		return Longitude;
	}
	public void setLongitude(String longitude) {
		Longitude = longitude;
	}
}
