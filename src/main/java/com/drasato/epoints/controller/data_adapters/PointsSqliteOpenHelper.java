/*
 * Keeps one process-wide SQLite helper and one shared writable connection for a database that
 * ships prebuilt in the app assets. On the first getInstance call, copyDatabase checks the app's
 * databases folder and, if the file is absent, streams the asset there. Only when that copy
 * succeeds is the helper built and a writable connection opened and stored in a static field.
 * Later calls return the same helper, and getSharedDBConnection hands out that stored connection.
 * onCreate and onUpgrade only log, so the tables are whatever the copied file holds.
 */
package com.drasato.epoints.controller.data_adapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PointsSqliteOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = PointsSqliteOpenHelper.class.getSimpleName();

    /**
     * Set once by initialize; stays null if the asset copy failed, so getInstance then returns
     * null and the next call tries the copy again.
     */
    private static PointsSqliteOpenHelper sInstance;

    /**
     * Opened right after the helper is built and handed to every caller of getSharedDBConnection.
     */
    private static SQLiteDatabase sSharedSqliteDb;

    private static final String DATABASE_NAME = "epoints.sqlite";

    /**
     * Version passed to SQLiteOpenHelper; because onUpgrade only logs, raising it would not change
     * the copied file.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Private so instances come only from initialize, reached through getInstance.
     */
    private PointsSqliteOpenHelper(Context context, String name,
                                   SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        Log.i(TAG, "Create or Open database : " + name);
    }

    private static void initialize(Context context) {

        // Short-circuit order matters: the copy runs only while no helper exists, and a failed
        // copy leaves sInstance null.
        if ((sInstance == null) && copyDatabase(context)) {
            Log.i(TAG, "Try to create instance of database (" + DATABASE_NAME + ")");
            sInstance = new PointsSqliteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
            // Must follow the assignment above, because getNewDBConnection reads the static
            // sInstance rather than this.
            sSharedSqliteDb = sInstance.getNewDBConnection();
            Log.i(TAG, "instance of database (" + DATABASE_NAME + ") created !");
        }
    }

    private static boolean databaseExists(Context context) {
        String databaseName = DATABASE_NAME;
        File databaseFile = context.getDatabasePath(databaseName);
        boolean exists = false;
        Log.i(TAG, "Trying to conntect to DB in system package databases folder.");
        if (databaseFile.exists()) {
            exists = true;
            Log.i(TAG, "Database " + databaseName + " found!");
            Log.i(TAG, databaseFile.getAbsolutePath());
            Log.i(TAG, databaseFile.length() + "");
        } else {
            Log.i(TAG, "Database " + databaseName + " does not exists!");
            Log.i(TAG, databaseFile.getAbsolutePath());
            Log.i(TAG, databaseFile.length() + "");
        }
        return exists;
    }

    /**
     * Returns true when the file already exists or was copied whole; returns false only after an
     * IOException, after the destination file is deleted.
     */
    private static boolean copyDatabase(Context context) {
        boolean copied = true;
        Log.i(TAG, "Check and fix destination db.");
        if (!databaseExists(context)) {
            File databaseFile = context.getDatabasePath(DATABASE_NAME);
            String DB_PATH = databaseFile.getAbsolutePath();
            Log.i(TAG, "New database is being copied to device!");
            byte[] buffer = new byte[1024];
            OutputStream myOutput = null;
            int length;
            // Open your local db as the input stream
            InputStream myInput = null;
            try {
                myInput = context.getAssets().open(DATABASE_NAME);
                // transfer bytes from the input file to the output file
                // Path to the just created empty db
                String outFileName = DB_PATH;
                // create the parent folders, then remove the folder made for the file itself
                File f = new File(DB_PATH);
                f.mkdirs();
                f.delete();
                // Open the empty db as the output stream
                myOutput = new FileOutputStream(outFileName);

                // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                // asset.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                // Close the streams
                myOutput.close();
                myOutput.flush();
                myInput.close();

                Log.i(TAG, "New database has been copied to device!");

            } catch (IOException e) {
                e.printStackTrace();
                // A partly written file would pass databaseExists next time, so it is removed.
                new File(DB_PATH).delete();
                copied = false;
            }
        }

        return copied;
    }

    /**
     * Builds the helper lazily on first use; returns null for as long as the database asset cannot
     * be copied.
     */
    public static final PointsSqliteOpenHelper getInstance(Context context) {

        if (sInstance == null) {
            initialize(context);
        }
        return sInstance;
    }

    public SQLiteDatabase getSharedDBConnection() {
        return sSharedSqliteDb;
    }

    /**
     * Each call asks the helper for its writable database; SQLiteOpenHelper keeps an open database
     * cached, so this normally yields the same object as the shared connection.
     */
    public SQLiteDatabase getNewDBConnection() {
        return sInstance.getWritableDatabase();
    }

    /**
     * Both callbacks only log, so opening the database never alters the copied tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate : nothing to do");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade : nothing to do");
    }

}
