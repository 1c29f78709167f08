package com.galletra.androidlib.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.galletra.androidlib.utils.XUTSharedPreferencesHelper;
import com.galletra.androidlib.utils.XUTVarLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class for simple opening of local databases. The database will be copied to internal memory.
 */
public class XUTDBLocalOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = XUTDBLocalOpenHelper.class.getSimpleName();
    private Context mContext;

    /**
     * A bare asset file name or a file path; copyDataBase compares it only
     * against top-level asset entries.
     */
    public final String mDatabaseLocalPath;
    public final int mDatabaseVersion;
    private final String mCheckCountSql;
    private final int mCheckCountResult;
    /** Set once getWritableDatabase has run the copy check. */
    private boolean mCopyChecked;

    /** Preference keys for the copied database's path and version */
    protected static final String PREF_STRING_DB_PATH = "PREF_STRING_DB_PATH";
    protected static final String PREF_INT_DB_VERSION = "PREF_INT_DB_VERSION";


    /**
     * @param context
     *            Context from which the database should be opened
     * @param databaseName
     *            The name of the database which will be opened
     * @param databaseLocalPath
     *            The local path to the {@link SQLiteDatabase} instance
     * @param version
     *            The local DB's version
     * @param checkCountSql
     *            The sql String for checking db results <code>null</code> if not used.
     * @param checkCountResult
     *            The count of results for the checkCountSql.
     */
    public XUTDBLocalOpenHelper(Context context, String databaseName, String databaseLocalPath, int version, String checkCountSql, int checkCountResult) {
        // The copy target is the file this helper opens under databaseName.
        super(context, databaseName, null, version);
        mContext = context;
        mDatabaseLocalPath = databaseLocalPath;
        mDatabaseVersion = version;
        mCheckCountSql = checkCountSql;
        mCheckCountResult = checkCountResult;
    }


    /**
     * 
     * @param context
     * @param databaseLocalPath
     *            The local path to the {@link SQLiteDatabase} instance. The name of the database equals that of the local path.
     * @param version
     *            The local DB's version
     * @param checkCountSql
     *            The sql String for checking db results <code>null</code> if not used.
     * @param checkCountResult
     *            The count of results for the checkCountSql.
     */
    public XUTDBLocalOpenHelper(Context context, String databaseLocalPath, int version, String checkCountSql, int checkCountResult) {
        // The database name and the local path are the same string here.
        super(context, databaseLocalPath, null, version);
        mContext = context;
        mDatabaseLocalPath = databaseLocalPath;
        mDatabaseVersion = version;
        mCheckCountSql = checkCountSql;
        mCheckCountResult = checkCountResult;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
    }


    /**
     * 
     * Copies the local database into internal memory if needed and opens it.
     * 
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SharedPreferences sharedPreferences = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppPreferences(mContext);
        /*
         * Ensure that the DB is created within internal memory once. The file path is saved within the PREF_STRING_DB_PATH, the DB version within the
         * PREF_INT_DB_VERSION. Database will reimported only if either version has changed or the file is missing.
         */
        String localDBPath = sharedPreferences.getString(PREF_STRING_DB_PATH, null);
        // SQLiteOpenHelper rejects versions below 1, so the default 0 never matches and forces a
        // copy on first run.
        int oldDatabaseVersion = sharedPreferences.getInt(PREF_INT_DB_VERSION, 0);
        if (localDBPath == null || oldDatabaseVersion != mDatabaseVersion || !checkDataBaseExistence(localDBPath)) {
            if (localDBPath != null) {
                try {
                    // A failed delete is only logged, so a stale file does not block the new copy.
                    mContext.deleteDatabase(localDBPath);
                }
                catch (Throwable throwable) {
                    XUTVarLogger.dumpToLogCat(Log.WARN, TAG, "Delete old database failed!" + XUTVarLogger.stackTraceToString(throwable));
                }
                /* remove preference for new database creation but don't remove version */
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // copyDataBase writes both the path and the version again once the copy has a
                // target.
                edit.remove(PREF_STRING_DB_PATH);
                edit.commit();
            }
            if (copyDataBase(sharedPreferences)) {
                if (XUTVarLogger.SHOW_LOGS) {
                    // Called only for its log output; the result is ignored.
                    checkDataBaseExistence(sharedPreferences.getString(PREF_STRING_DB_PATH, null));
                }
            }
            else {
                // Error is unchecked and escapes catch (Exception) blocks in callers.
                throw new Error("Error copying local database.");
            }
        }
        else {
            Log.i(TAG, "Database at " + localDBPath + " already exists. No new copy made.");
        }
        // Opens the freshly copied or already present file at the helper's own database path.
        return super.getReadableDatabase();
    }


    /**
     * Runs the copy check of getReadableDatabase before the first open for writing, so it also
     * gets the local database and not an empty one. Adapters open for writing before every query,
     * so later calls skip the check.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (!mCopyChecked) {
            getReadableDatabase();
            mCopyChecked = true;
        }
        return super.getWritableDatabase();
    }


    /**
     * Checks whether the database at the given path can be opened and, if a checkCountSql is set,
     * logs whether its result matches checkCountResult.
     * 
     * 
     * @param databasePath
     * @return <code>true</code> if the database could be opened
     */
    private boolean checkDataBaseExistence(String databasePath) {
        SQLiteDatabase sqliteDatabase = null;
        boolean result = false;
        try {
            // Without the create flag, a missing file throws here, so the method returns false.
            sqliteDatabase = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch (SQLiteException e) {
            /*
             * The DB does not exist, continue to import DB from assets.
             */
        }
        // Only the first column of the first row is compared, and only when the query returns
        // exactly one column.
        if (sqliteDatabase != null) {
            if (null == mCheckCountSql) {
                sqliteDatabase.close();
                return true;
            }
            String sqlForType = mCheckCountSql;
            Cursor resultCursor = sqliteDatabase.rawQuery(sqlForType, null);
            if (resultCursor != null) {
                resultCursor.moveToFirst();
                int columnCount = resultCursor.getColumnCount();
                if (columnCount == 1) {
                    int countResult = resultCursor.getInt(0);
                    result = (mCheckCountResult == countResult);
                    Log.v(TAG, "checkDataBaseExistence. Count=" + countResult + ", which is equals to " + mCheckCountResult + ": " + result);
                }
                resultCursor.close();
            }
            // The count comparison only feeds the log; any database that opens is reported as
            // existing.
            result = true;
            sqliteDatabase.close();
        }
        return result;
    }


    private boolean copyDataBase(SharedPreferences sharedPreferences) {
        File databaseFile = null;
        // Android 11
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 on, a helper without a path takes the fixed file in the app's
            // external Downloads/dlc folder.
            Log.d("mDatabaseLocalPath", mDatabaseLocalPath);
            File folderDownload = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File folderDLC = new File(folderDownload, "dlc");
            databaseFile = mDatabaseLocalPath != null ? new File(mDatabaseLocalPath) : new File(folderDLC, "berlinWall.sqlite");
        }
        else {
            databaseFile = new File(mDatabaseLocalPath);
        }
        boolean existing = databaseFile.exists();
        boolean filePresentInAssets = false;
        if (!existing) {
            try {
                // Only the assets root is listed, so nested asset paths never match.
                String[] localPathsToDatabases = mContext.getAssets().list("");
                for (int i = 0; i < localPathsToDatabases.length; i++) {
                    String pathToDatabase = localPathsToDatabases[i];
                    if (pathToDatabase.equals(mDatabaseLocalPath)) {
                        existing = true;
                        filePresentInAssets = true;
                        break;
                    }
                }
            }
            catch (IOException e2) {
                // nevermind
            }
        }
        if (existing) {
            // Opening for writing creates the target file and yields its path; it is closed before
            // its bytes are overwritten.
            SQLiteDatabase localDatabase = super.getWritableDatabase();
            String destinationDBPath = localDatabase.getPath();
            Log.i(TAG, "copyDataBase to " + destinationDBPath);
            SharedPreferences.Editor sharedPreferenceEditor = sharedPreferences.edit();
            // Saving DB path within internal memory
            sharedPreferenceEditor.putString(PREF_STRING_DB_PATH, destinationDBPath);
            // Saving actual DB version
            sharedPreferenceEditor.putInt(PREF_INT_DB_VERSION, mDatabaseVersion);
            // Path and version are committed before the bytes are copied; a failed copy removes the
            // path again, so the next start copies anew.
            sharedPreferenceEditor.commit();
            localDatabase.close();
            try {
                InputStream databaseInputStream;
                if (filePresentInAssets) {
                    databaseInputStream = mContext.getAssets().open(mDatabaseLocalPath);
                }
                else {
                    databaseInputStream = new FileInputStream(databaseFile);
                }
                OutputStream externalDatabaseOutputStream = new FileOutputStream(destinationDBPath);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = databaseInputStream.read(buffer)) > 0) {
                    externalDatabaseOutputStream.write(buffer, 0, length);
                }
                /* Close the streams */
                externalDatabaseOutputStream.flush();
                externalDatabaseOutputStream.close();
                databaseInputStream.close();
            }
            catch (Throwable t) {
                Log.e(TAG,
                        "copyDataBase failed cause file \'" + mDatabaseLocalPath + "\' could not be copied to " + destinationDBPath + "!");
                Log.e(TAG, t.getMessage());
                sharedPreferences.edit().remove(PREF_STRING_DB_PATH).commit();
                return false;
            }
            Log.i(TAG, "copyDataBase successful.");
            return true;
        }
        else {
            Log.e(TAG, "copyDataBase failed cause file \'" + mDatabaseLocalPath + "\' not found in assets folder!");
            return false;
        }
    }
}
