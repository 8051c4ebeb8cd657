/*
 * Holds shared settings. Task fills the URL's %s with the API name and compares cache age against
 * these durations.
 */
package com.drasato.epoints.other.interfaces;

public interface Constants {
	String WEB_URL = "https://service.example/MobileService2/MobileService/%s";
	int CASH_DURATION = 24;
	int CASH_DURATION_LONG = 168;
	int PASSWORD_MIN_LENGTH = 6;
}
