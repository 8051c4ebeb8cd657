/*
 * Base class for one server API call, with optional caching of the raw JSON reply in the local
 * database. execute chooses between the cached text and a fresh POST to the API URL. It hands
 * whichever text it has to the subclass's parse, saves fresh server text back to the cache, and
 * stores the outcome as taskResult. Subclasses set the API name, post parameters, and caching and
 * blocking flags before TaskExecutor calls execute. They use parseMetaData and parseLocations to
 * read the shared Result and ErrorDesc fields and the location arrays.
 */
package com.drasato.epoints.other.interfaces;

import android.util.Log;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.managers.DatabaseManager;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.model.server_models.ServerResponse;
import com.drasato.epoints.other.io.ReadURL;
import com.drasato.epoints.other.receivers.NetworkChangeReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DateTimeUtils;

public abstract class Task {
	
	/**
	 * These are the JSON keys of the status fields that parseMetaData reads from a reply.
	 */
	public static final String OUTPUT_ERROR_DESC = "ErrorDesc";
	public static final String OUTPUT_RESULT = "Result";

	public static final String OUTPUT_LOCATION_AREA_ID = "AreaID";
	public static final String OUTPUT_LOCATION_BRANCH_ADDRESS = "BranchAddress";
	public static final String OUTPUT_LOCATION_CITY_ID = "CityID";
	public static final String OUTPUT_LOCATION_LATITIDE = "Latitude";
	public static final String OUTPUT_LOCATION_LONGITUDE = "Longitude";
	
	public static final String INPUT_USERNAME = "Username";
	public static final String INPUT_CARDHOLDER_ID = "CardholderID";
	public static final String INPUT_COUNTRY_ID = "CountryID";
	public static final String INPUT_CLONE_ID = "CloneID";
	public static final String INPUT_TOKEN = "Token";
	
	/**
	 * apiName is substituted into the service URL. apiDBName is the cache row key, and setApiName
	 * copies the API name into it while it is still empty.
	 */
	protected String apiName = "";
	protected String apiDBName = "";
	/**
	 * When true, a failure of this task stops TaskExecutor from running the rest of its queue.
	 */
	protected boolean blookable = false;
	/**
	 * Only cashable tasks read from and write to the response cache. cashDuration is the threshold
	 * compared with the time elapsed since lastUpdate.
	 */
	protected boolean cashable = false;
	protected int cashDuration = Constants.CASH_DURATION;
	/**
	 * Holds the time of the cached response as read by readFromDB. It is 0 until a cache row has
	 * been read and is kept across execute calls on the same instance.
	 */
	protected long lastUpdate = 0;
	protected String statusMessage = "";
	protected TaskResult taskResult = null;
	protected Hashtable<String, String> postData = new Hashtable<String, String>();
	
	public TaskResult getTaskResult() {
		return taskResult;
	}

	public String getApiDBName() {
		return apiDBName;
	}

	public void setApiDBName(String apiDBName) {
		this.apiDBName = apiDBName;
	}

	public void setTaskResult(TaskResult taskResult) {
		this.taskResult = taskResult;
	}

	public boolean isCashable() {
		return cashable;
	}
	
	public int getCashDuration() {
		return cashDuration;
	}

	public void setCashDuration(int cashDuration) {
		this.cashDuration = cashDuration;
	}

	public void setCashable(boolean cashable) {
		this.cashable = cashable;
	}

	public String getApiName() {
		return apiName;
	}

	/**
	 * Call setApiDBName first if the cache key must differ from the API name, because once
	 * apiDBName is non-empty this setter leaves it alone. For example, setApiName("A") followed by
	 * setApiName("B") keeps the cache key "A".
	 */
	public void setApiName(String apiName) {
		if(apiDBName.equals("")){
			apiDBName = apiName;
		}
		this.apiName = apiName;
	}

	public boolean isBlookable() {
		return blookable;
	}

	public void setBlookable(boolean blookable) {
		this.blookable = blookable;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	/**
	 * Hashtable.put replaces any earlier value for the key, and it throws NullPointerException for
	 * a null key or value.
	 */
	public void setParam(String key, String value) {
		if (postData.contains(key)) {
			postData.remove(key);
		}
		postData.put(key, value);
	}

	/**
	 * Subclasses turn the reply text into a TaskResult. An exception thrown here marks the task
	 * failed with its message, and the cache is then not updated.
	 */
	protected abstract TaskResult parse(String jsonData) throws Exception;

	public TaskResult execute(TaskExecutor te) {
		String mResponse = "";
		// If neither the cache nor the server yields text, this successful result with no result
		// object is returned, unless a failure was recorded below.
		TaskResult tr = new TaskResult(this, true, "", null);
		boolean readFromServer = false;
		// Reading the cache also refreshes lastUpdate from the stored row, which the age check
		// below depends on.
		if (isCashable()) {
			mResponse = readFromDB();
		}
		// With cashDuration 24, a cache row whose age comes out as 5 gives 5 < 24, so the server
		// is skipped and the cached text is parsed. At an age of 30 the server is asked.
		if (DateTimeUtils.getTimeDifferanceInHours(lastUpdate) >= getCashDuration()) {
			if (NetworkChangeReceiver.isConnectingToInternet()) {
				try {
					// If the epoints.web.url system property is set, it replaces the built-in URL
					// template.
					String url = String.format(System.getProperty("epoints.web.url", Constants.WEB_URL), getApiName());
					String serverResponse = ReadURL.getResponseFromUrl(url, postData);
					// A null or empty server reply keeps the cached text, if any, instead of
					// replacing it.
					if (serverResponse != null && !serverResponse.equals("")) {
						mResponse = serverResponse;
						readFromServer = true;
					}
				} catch (Exception e) {
					// A request error marks the result failed. Cached text, if present, is still
					// parsed below, and parse's returned TaskResult replaces this one.
					tr.setResult(false);
					tr.setErrorDesc(e.getMessage());
					tr.setEx(e);
				}
			} else {
				// Being offline with cached text is not an error; the stale cache is parsed as is.
				if (mResponse == null || mResponse.equals("")) {
					tr.setResult(false);
					tr.setErrorDesc(MyApp.getContext().getResources().getString(R.string.internet_sorry_no_internet_access));
				}
			}
		}
		if (mResponse != null && !mResponse.equals("")) {
			try {
				tr = parse(mResponse);
				// Only text that came from the server is written back, so reading from the cache
				// never refreshes the stored date.
				if (isCashable() && readFromServer) {
					cashData(mResponse);
				}
			} catch (Exception e) {
				// When parse throws, tr is still the earlier result, which is now marked failed
				// with the exception's message.
				tr.setResult(false);
				tr.setErrorDesc(e.getMessage());
				tr.setEx(e);
			}
		}
		setTaskResult(tr);
		return tr;
	}

	/**
	 * Returns null when there is no row, when the stored JSON is blank, or when the database call
	 * throws; any exception is swallowed.
	 */
	protected String readFromDB() {
		String result = null;
		try {
			ServerResponse serverResponse = DatabaseManager.getInstance().readServerResponseByName(getApiDBName());
			if (serverResponse != null) {
				lastUpdate = serverResponse.getResponseDate().getTime();
				result = serverResponse.getResponseJsonValue();
				if (result != null && result.trim().equals("")) {
					result = null;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Updates the row for getApiDBName if one exists, otherwise inserts a new one, stamping either
	 * with the current time. Database errors are swallowed.
	 */
	protected void cashData(String data) {
		try {
			ServerResponse oldServerResponse = DatabaseManager.getInstance().readServerResponseByName(getApiDBName());
			if (oldServerResponse != null) {
				oldServerResponse.setResponseJsonValue(data);
				oldServerResponse.setResponseDate(Calendar.getInstance().getTimeInMillis());
				DatabaseManager.getInstance().updateServerResponse(oldServerResponse);
			}
			else {
				ServerResponse newServerResponse = new ServerResponse();
				newServerResponse.setResponseApiName(getApiDBName());
				newServerResponse.setResponseJsonValue(data);
				newServerResponse.setResponseDate(Calendar.getInstance().getTimeInMillis());
				DatabaseManager.getInstance().insertServerResponse(newServerResponse);
			}
		}
		catch(Exception ex){
		}
	}

	/**
	 * A missing or false Result throws with ErrorDesc as the message, and execute records that
	 * message as the error description.
	 */
	protected TaskResult parseMetaData(JSONObject jObj) throws Exception {
		String errorDesc = jObj.optString(OUTPUT_ERROR_DESC);
		Boolean result = jObj.optBoolean(OUTPUT_RESULT, false);
		if (!result) {
			throw new Exception(errorDesc);
		}
		TaskResult tr = new TaskResult(this, result, errorDesc, null);
		Log.i(getClass().getSimpleName(), "*** Start Parse Json ***");
		Log.i(getClass().getSimpleName(), "ServerRequestType: " + getApiName());
		Log.i(getClass().getSimpleName(), "Error: " + errorDesc);
		Log.i(getClass().getSimpleName(), "Result: " + result);
		Log.i(getClass().getSimpleName(), "************************");
		return tr;
	}
	
	/**
	 * A null array gives an empty list. AreaID and CityID may be missing. An entry lacking
	 * BranchAddress, Latitude or Longitude, or one that is not an object, is skipped without
	 * error.
	 */
	protected ArrayList<Location> parseLocations(JSONArray jLocations) throws JSONException{
		ArrayList<Location> locations = new ArrayList<Location>();
		for (int j = 0; jLocations != null && j < jLocations.length(); j++) {
			Location mLocation = new Location();
			try {
				JSONObject jLocation = jLocations.getJSONObject(j);
				try {
					mLocation.setAreaId(jLocation.getString(OUTPUT_LOCATION_AREA_ID));
				} catch (JSONException e) {
				}
				mLocation.setBranchAddress(jLocation.getString(OUTPUT_LOCATION_BRANCH_ADDRESS));
				try {
					mLocation.setCityId(jLocation.getString(OUTPUT_LOCATION_CITY_ID));
				} catch (JSONException e) {
				}
				mLocation.setLatitude(jLocation.getString(OUTPUT_LOCATION_LATITIDE));
				mLocation.setLongitude(jLocation.getString(OUTPUT_LOCATION_LONGITUDE));
				locations.add(mLocation);
			} catch (Exception e) {
			}
		}
		return locations;
	}
}
