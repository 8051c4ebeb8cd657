/*
 * Defines a callback pair for a request: one method reports a Boolean outcome, the other any
 * exception raised.
 */
package com.drasato.epoints.other.interfaces;

public interface ResponseCallback {
	void onResponseFinished(Boolean result);
	void onResponseError(Exception ex);
}
