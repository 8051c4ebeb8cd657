/*
 * Provides one lazily created access point for stored server responses. Each method makes sure a
 * ServerResponseDataAdapter exists, then passes its call straight to the adapter and returns the
 * result, logging the call first. The adapter is created by whichever method runs first and is
 * then shared by all later calls.
 */
package com.drasato.epoints.controller.managers;

import android.util.Log;

import com.drasato.epoints.controller.data_adapters.ServerResponseDataAdapter;
import com.drasato.epoints.model.server_models.ServerResponse;

public class DatabaseManager {
	/**
	 * Used as the log tag for every operation in this class.
	 */
	private static final String TAG = DatabaseManager.class.getSimpleName();

	private static DatabaseManager sInstance;

	private ServerResponseDataAdapter mServerResponseDataAdapter;


	private DatabaseManager() {
	}

	/**
	 * Creates the instance on first use. There is no locking, so this relies on being called from
	 * one thread at a time.
	 */
	public static DatabaseManager getInstance() {
		if(sInstance == null) {
			sInstance = new DatabaseManager();
		}

		return sInstance;
	}

	// -------------------------------------------------- server response ----------------------------------
	public ServerResponse readServerResponseByName(String name) {
		Log.i(TAG, "readServerResponseByName : " + name);
		// The same lazy creation appears in each method, so no call order is needed before using
		// any of them.
		if(mServerResponseDataAdapter == null) {
			mServerResponseDataAdapter = new ServerResponseDataAdapter();
		}

		return mServerResponseDataAdapter.getServerResponseByName(name);
	}

	public boolean updateServerResponse(ServerResponse serverResponse) {
		// serverResponse must be non-null, since its name is logged before the adapter is reached.
		Log.i(TAG, "updateServerResponse : " + serverResponse.getResponseApiName());
		if(mServerResponseDataAdapter == null) {
			mServerResponseDataAdapter = new ServerResponseDataAdapter();
		}

		// Returns whatever the adapter reports for the update.
		return mServerResponseDataAdapter.update(serverResponse);
	}

	public boolean insertServerResponse(ServerResponse serverResponse) {
		Log.i(TAG, "insertServerResponse : " + serverResponse.getResponseApiName());
		if(mServerResponseDataAdapter == null) {
			mServerResponseDataAdapter = new ServerResponseDataAdapter();
		}

		return mServerResponseDataAdapter.insert(serverResponse);
	}

	public boolean removeServerResponse(int id) {
		Log.i(TAG, "removeServerResponse : " + id);
		if(mServerResponseDataAdapter == null) {
			mServerResponseDataAdapter = new ServerResponseDataAdapter();
		}

		// Deletion goes by the numeric id, not the response name.
		return mServerResponseDataAdapter.delete(id);
	}
}
