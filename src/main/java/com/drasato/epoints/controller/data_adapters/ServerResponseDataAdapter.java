/*
 * Reads and writes rows of the ServerResponse table, mapping each row to a ServerResponse object
 * by column name. The constructor takes the shared connection from PointsSqliteOpenHelper, so all
 * adapter instances work through the one connection opened at first use. insert and update copy
 * the api name, JSON text and date into ContentValues, while the two query methods walk a cursor
 * and let buildResult turn the current row into an object.
 */
package com.drasato.epoints.controller.data_adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasato.epoints.MyApp;
import com.drasato.epoints.model.server_models.ServerResponse;

import java.util.ArrayList;
import java.util.List;

public class ServerResponseDataAdapter {
	private static final String TAG = ServerResponseDataAdapter.class.getSimpleName();

	/**
	 * Not owned by this adapter; nothing here closes it.
	 */
	private SQLiteDatabase mDatabaseConnection;

	public ServerResponseDataAdapter() {
		mDatabaseConnection = PointsSqliteOpenHelper.getInstance(MyApp.getContext())
				.getSharedDBConnection();
	}

	/**
	 * Returns true only when SQLite reports a row id above 0 (insert yields -1 on failure); a null
	 * argument returns false without touching the database.
	 */
	public boolean insert(ServerResponse serverResponse) {
		boolean inserted = false;
		if (serverResponse != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("response_api_name",
					serverResponse.getResponseApiName());
			initialValues.put("response_json_value",
					serverResponse.getResponseJsonValue());
			// Stored as milliseconds since the epoch; buildResult reads it back with getLong.
			initialValues.put("response_date",
					serverResponse.getResponseDate().getTime());

			if (mDatabaseConnection.insert("ServerResponse", null,
					initialValues) > 0) {
				inserted = true;
			}
		}
		return inserted;
	}

	/**
	 * Updates the row with the response's id; the id itself is not changed.
	 */
	public boolean update(ServerResponse serverResponse) {
		boolean updated = false;
		if (serverResponse != null) {
			ContentValues args = new ContentValues();
			args.put("response_api_name",
					serverResponse.getResponseApiName());
			args.put("response_json_value",
					serverResponse.getResponseJsonValue());
			args.put("response_date",
					serverResponse.getResponseDate().getTime());

			// True when at least one row has this id; an id with no row leaves the table unchanged
			// and returns false.
			if (mDatabaseConnection.update("ServerResponse", args,
					"response_id=?",
					new String[] { serverResponse.getResponseId() + "" }) > 0) {
				updated = true;
			}
		}
		return updated;
	}

	/**
	 * Returns the first row whose api name equals apiName, or null if none matches or the query
	 * throws SQLException.
	 */
	public ServerResponse getServerResponseByName(String apiName) {
		ServerResponse result = null;
		try {
			Cursor c = mDatabaseConnection.query("ServerResponse", null,
					"response_api_name=?", new String[] { apiName },
					null, null, null);
			int numRows = c.getCount();
			c.moveToFirst();
			// The i < 1 bound stops after one row, so later rows with the same name never replace
			// the first match.
			for (int i = 0; i < numRows && i < 1; ++i) {
				result = buildResult(c);
				c.moveToNext();
			}
			c.close();
		} catch (SQLException e) {
			Log.e(TAG, e.toString());

		}
		return result;
	}

	/**
	 * Returns every row in cursor order, an empty list for an empty table, and on SQLException
	 * whatever rows were added before it.
	 */
	public List<ServerResponse> fetchAll() {
		List<ServerResponse> resultLst = new ArrayList<ServerResponse>();
		try {
			Cursor c = mDatabaseConnection.query("ServerResponse", null,
					null, null, null, null, null);
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				ServerResponse result = buildResult(c);
				resultLst.add(result);
				c.moveToNext();

			}
			c.close();
		} catch (SQLException e) {
			Log.e(TAG, e.toString());
		}
		return resultLst;
	}

	/**
	 * Returns null for a null cursor or one past its last row; a cursor still before its first row
	 * is moved onto it, so a fresh cursor can be passed.
	 */
	private ServerResponse buildResult(Cursor c) {
		ServerResponse result = null;
		if (c != null && !c.isAfterLast()) {
			if (c.isBeforeFirst()) {
				c.moveToFirst();
			}

			result = new ServerResponse();

			result.setResponseId(c.getInt(c.getColumnIndex("response_id")));

			result.setResponseApiName(c.getString(c
					.getColumnIndex("response_api_name")));

			result.setResponseJsonValue(c.getString(c
					.getColumnIndex("response_json_value")));

			result.setResponseDate(c.getLong(c
					.getColumnIndex("response_date")));

		}
		return result;
	}

	/**
	 * True when a row with this id was removed.
	 */
	public boolean delete(int responseId) {
		return mDatabaseConnection.delete("ServerResponse",
				"response_id=?", new String[] { responseId + "" }) > 0;
	}

}
