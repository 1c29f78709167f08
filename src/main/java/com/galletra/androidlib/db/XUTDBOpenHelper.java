package com.galletra.androidlib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Class for simple database creation, encapsulated into this own class.
 */
public class XUTDBOpenHelper extends SQLiteOpenHelper {

    private final String[] mCreateSqlStrings;

    /**
     * Array of the names of the database tables marked for creation in <code>mCreateSqlStrings</code>
     */
    private final String[] mCreatedTableNames;

    private final String[] mCreateViewStrings;

    private static final String START_CREATE_SQL = "create table ";

    private static final String IF_NOT_EXISTS_SQL = "if not exists ";


    public XUTDBOpenHelper(Context context, String databaseName, String[] createSqlStrings, String[] createViewStrings, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, databaseName, cursorFactory, version);
        mCreateSqlStrings = createSqlStrings;
        mCreateViewStrings = createViewStrings;

        // The table name is cut from just after "create table" (and an "if not exists") up to the
        // next space, e.g. "CREATE TABLE notes (_id ...)" gives "notes". The name must be followed
        // by a space. Matching ignores case, but the name keeps its original case.
        mCreatedTableNames = new String[mCreateSqlStrings.length];
        for (int tableIndex = 0; tableIndex < mCreateSqlStrings.length; tableIndex++) {
            String createSQL = mCreateSqlStrings[tableIndex];
            int pos = createSQL.toLowerCase().indexOf(START_CREATE_SQL);
            if (pos != -1) {
                pos += START_CREATE_SQL.length();
                if (createSQL.toLowerCase().startsWith(IF_NOT_EXISTS_SQL, pos)) {
                    pos += IF_NOT_EXISTS_SQL.length();
                }
                mCreatedTableNames[tableIndex] = createSQL.substring(pos, createSQL.indexOf(' ', pos));
            }
        }
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Tables are created before views because views refer to them.
        for (String sql : mCreateSqlStrings) {
            sqLiteDatabase.execSQL(sql);
        }
        if (mCreateViewStrings != null) {
            for (String sql : mCreateViewStrings) {
                sqLiteDatabase.execSQL(sql);
            }
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        // Every upgrade drops all views and listed tables and their data, whatever the old and new
        // versions are, so that onCreate can create them again.
        Cursor views = sqLiteDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type = 'view'", null);
        while (views.moveToNext()) {
            sqLiteDatabase.execSQL("DROP VIEW IF EXISTS \"" + views.getString(0) + "\"");
        }
        views.close();
        for (String tableName : mCreatedTableNames) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
        onCreate(sqLiteDatabase);
    }
}
