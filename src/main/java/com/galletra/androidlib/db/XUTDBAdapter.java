package com.galletra.androidlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

/**
 * Adapter pattern for managing sql operations on a SQLiteDatabase.
 */
public class XUTDBAdapter {

    /**
     * The tag to be used for logging.
     */
    private static final String TAG = XUTDBAdapter.class.getSimpleName();

    /**
     * Holds the database last opened by getWritableDatabase(); every operation below reopens it
     * first, except insertStatementAsTransaction().
     */
    private final SQLiteOpenHelper mOpenHelper;
    private SQLiteDatabase mDb;

    /**
     * Static single pattern key for the int id of a row in the database.
     */
    public static final String KEY_INT_ID = "_id";

    /**
     * DB Index of the id
     */
    public static final int COL_ID = 0;

    /**
     * @param openHelper
     */
    public XUTDBAdapter(SQLiteOpenHelper openHelper) {
        super();
        mOpenHelper = openHelper;
    }


    /**
     * Make sure to open the database before accessing it. Falls back to a
     * readable database if it can't be opened for writing.
     * 
     * @return the database
     * @throws SQLException
     *             if the database could be neither opened or created
     */
    public SQLiteDatabase getWritableDatabase() {
        try {
            mDb = mOpenHelper.getWritableDatabase();
        }
        catch (SQLiteException e) {
            Log.e(TAG, "Cant open db for writing " + e.getMessage());
            mDb = mOpenHelper.getReadableDatabase();
        }
        return mDb;
    }


    /**
     * @return SQLite database for reading
     */
    public SQLiteDatabase getReadableDatabase() {
        // Does not assign mDb, so isDbOpen() and insertStatementAsTransaction() do not see this
        // database.
        return mOpenHelper.getReadableDatabase();
    }


    @Deprecated
    public void openForWriting() throws SQLException {
        getWritableDatabase();
    }


    @Deprecated
    public void openForReading() throws SQLException {
        getReadableDatabase();
    }


    /**
     * Get the cursor, which is positioned before the first entry.
     * 
     * @param rawQuery
     * @return
     */
    public Cursor getCursorForRawQuery(final String rawQuery) {
        // The caller owns the returned cursor and must close it.
        getWritableDatabase();
        return mDb.rawQuery(rawQuery, null);
    }


    public Cursor getCursorForRawQuery(final String rawQuery, Object selectionArg) {
        getWritableDatabase();
        // String.valueOf turns a null argument into the literal text "null", which is then bound
        // as the value.
        return mDb.rawQuery(rawQuery, new String[]{String.valueOf(selectionArg)});
    }


    public Cursor getCursorForRawQuery(final String rawQuery, String[] selectionArgs) {
        getWritableDatabase();
        return mDb.rawQuery(rawQuery, selectionArgs);
    }


    /**
     * Simple example how to use <code>getCursorForRawQuery(String)</code>
     * without forgot to close the cursor.
     * 
     * @param selection
     * @return the number of matching rows
     */
    public int getResultRowCountForQuery(String selection) {
        // Stays -1 only when no cursor comes back, which tells that apart from a query with zero
        // rows.
        int count = -1;
        Cursor cursor = getCursorForRawQuery(selection);
        if (null != cursor) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }


    public void execSQL(final String sql, final String[] selectionArgs) {
        getWritableDatabase();
        mDb.execSQL(sql, selectionArgs);
    }


    /**
     * Executes the given sql string within a transaction.
     */
    public void execSQLAsTransaction(String sql) {
        getWritableDatabase();
        // The statement is compiled before the transaction starts, so SQL syntax errors throw
        // before any transaction is opened.
        SQLiteStatement statement = mDb.compileStatement(sql);
        mDb.beginTransaction();
        try {
            statement.execute();
            mDb.setTransactionSuccessful();
        }
        finally {
            mDb.endTransaction();
            statement.close();
        }
    }


    /**
     * Executes the given sql string less elevated to a transaction by binding
     * the objects to the sql string as strings by using {@link String#valueOf}.
     * 
     * @param sql
     * @param object
     * @see {@link android.database.sqlite.SQLiteStatement#bindString(int, String)}
     * @see objects argument within
     *      {@link android.database.sqlite.SQLiteDatabase#execSQL(String, Object[])}
     */
    public void execSQLAsTransaction(String sql, Object object) {
        getWritableDatabase();
        SQLiteStatement statement = mDb.compileStatement(sql);
        // The SQL needs a ? at index 1; binding an index the statement does not have throws.
        statement.bindString(1, String.valueOf(object));
        mDb.beginTransaction();
        try {
            statement.execute();
            mDb.setTransactionSuccessful();
        }
        finally {
            mDb.endTransaction();
            statement.close();
        }
    }


    /**
     * Executes the given sql string less elevated to a transaction by binding
     * the objects to the sql string as strings by using {@link String#valueOf}.
     * 
     * @param sql
     * @param objects
     * @see {@link SQLiteStatement#bindString(int, String)}
     * @see objects argument within
     *      {@link SQLiteDatabase#execSQL(String, Object[])}
     */
    public void execSQLAsTransaction(String sql, String[] objects) {
        getWritableDatabase();
        SQLiteStatement statement = compileStatementAndBindAllArgsAsString(sql, objects);
        mDb.beginTransaction();
        try {
            statement.execute();
            mDb.setTransactionSuccessful();
        }
        finally {
            mDb.endTransaction();
            statement.close();
        }
    }


    /**
     * @param sql
     * @param object
     * @return the index in DB for the inserted object
     */
    public long insertSQLAsTransaction(final String sql, final String object) {
        getWritableDatabase();
        SQLiteStatement statement = mDb.compileStatement(sql);
        // bindString rejects null, so object must not be null.
        statement.bindString(1, object);
        mDb.beginTransaction();
        long id = -1;
        try {

            // Stays -1 if the insert adds no row.
            id = statement.executeInsert();
            mDb.setTransactionSuccessful();
        }
        finally {
            mDb.endTransaction();
            statement.close();
        }
        return id;
    }


    public int insertSQLAsTransaction(final String tableName, ContentValues contentValues) {
        getWritableDatabase();
        mDb.beginTransaction();
        int id = -1;
        try {
            // insert returns -1 on failure instead of throwing; the cast keeps only the low 32
            // bits of row ids above Integer.MAX_VALUE.
            id = (int) mDb.insert(tableName, "", contentValues);
            mDb.setTransactionSuccessful();
        }
        finally {
            mDb.endTransaction();
        }
        return id;
    }


    public int insertSQLAsTransaction(final String sql, final String[] objects) {
        getWritableDatabase();
        SQLiteStatement statement = compileStatementAndBindAllArgsAsString(sql, objects);
        mDb.beginTransaction();
        long id = -1;
        try {
            id = statement.executeInsert();
            mDb.setTransactionSuccessful();
        }
        finally {
            mDb.endTransaction();
            statement.close();
        }
        return (int) id;
    }


    /**
     * This method should be used in case this adapter instance's db is not open yet.
     * 
     * @param db
     * @param tableName
     * @param contentValues
     * 
     * @return
     */
    public static int insertSQLAsTransactionWithDB(SQLiteDatabase db, final String tableName, ContentValues contentValues) {
        // Works on the database passed in, for callers that hold a database this adapter has not
        // opened.
        db.beginTransaction();
        int id = -1;
        try {
            id = (int) db.insert(tableName, "", contentValues);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        return id;
    }


    public long insertStatementAsTransaction(SQLiteStatement statement) {
        // mDb must already be set by an earlier call on this adapter, and the statement must
        // belong to that same database.
        mDb.beginTransaction();
        long id = -1;
        try {
            id = statement.executeInsert();
            mDb.setTransactionSuccessful();
        }
        finally {
            mDb.endTransaction();
        }
        return id;
    }


    /**
     * This method allows to delete a single row as transaction.
     * 
     * @param tableName
     * @param whereClause
     * @param object
     * @return
     */
    public int deleteSQLAsTransaction(String tableName, String whereClause, Object object) {
        getWritableDatabase();
        mDb.beginTransaction();
        int deleted = 0;
        try {
            // The where clause must contain exactly one ? for the single bound value.
            deleted = mDb.delete(tableName, whereClause, new String[]{String.valueOf(object)});
            mDb.setTransactionSuccessful();
        }
        finally {
            mDb.endTransaction();
        }
        return deleted;
    }


    /**
     * @param tableName
     * @param whereClause
     * @param ids
     * @return
     */
    public int deleteSQLAsTransaction(String tableName, String whereClause, String[] ids) {
        getWritableDatabase();
        mDb.beginTransaction();
        int deleted = 0;
        try {
            deleted = mDb.delete(tableName, whereClause, ids);
            mDb.setTransactionSuccessful();
        }
        finally {
            mDb.endTransaction();
        }
        return deleted;
    }


    /**
     * @param tableName
     * @param contentValues
     * @param whereClause
     * @param object
     * @return the number of affected rows
     */
    public int updateSQLAsTransaction(final String tableName, ContentValues contentValues, final String whereClause, final Object object) {
        // Wraps the single value as one string argument, so a null object binds "null".
        return updateSQLAsTransaction(tableName, contentValues, whereClause, new String[]{String.valueOf(object)});
    }


    public int updateSQLAsTransaction(final String tableName, ContentValues contentValues, final String whereClause, final String[] id) {
        // Reading id[0] for the log means id must be non-null and non-empty.
        Log.d(TAG, "updateSQLAsTransaction() table: " + tableName + " where: " + whereClause + ", whereArgs: " + id[0]);
        getWritableDatabase();
        mDb.beginTransaction();
        int updated = 0;
        try {
            updated = mDb.update(tableName, contentValues, whereClause, id);
            mDb.setTransactionSuccessful();
        }
        finally {
            mDb.endTransaction();
        }
        return updated;
    }


    /**
     * Only override this method if you know, what you are doing.
     * 
     * @return <code>true</code> if db is opened.
     */
    public boolean isDbOpen() {
        return null != mDb && mDb.isOpen();
    }


    /**
     * Closes the database held by the open helper.
     */
    public void close() {
        // After this, mDb is closed; the next operation reopens it through the helper.
        mOpenHelper.close();
    }


    private SQLiteStatement compileStatementAndBindAllArgsAsString(String sql, String[] objects) {
        SQLiteStatement statement = mDb.compileStatement(sql);
        // SQLite bind indexes start at 1, so element i goes to placeholder i + 1; objects must be
        // non-null with no null elements.
        for (int i = 0; i < objects.length; i++) {
            statement.bindString(i + 1, objects[i]);
        }
        return statement;
    }
}
