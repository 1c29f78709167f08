package com.galletra.androidlib.db;

import android.content.Context;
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


    public XUTDBOpenHelper(Context context, String databaseName, String[] createSqlStrings, String[] createViewStrings, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, databaseName, cursorFactory, version);
        mCreateSqlStrings = createSqlStrings;
        mCreateViewStrings = createViewStrings;

        // The table name is cut from just after "create table" up to the next space, e.g. "CREATE
        // TABLE notes (_id ...)" gives "notes". The name must be followed by a space. Matching
        // ignores case, but the name keeps its original case.
        mCreatedTableNames = new String[mCreateSqlStrings.length];
        for (int tableIndex = 0; tableIndex < mCreateSqlStrings.length; tableIndex++) {
            String createSQL = mCreateSqlStrings[tableIndex];
            int pos = createSQL.toLowerCase().indexOf(START_CREATE_SQL);
            if (pos != -1) {
                pos += START_CREATE_SQL.length();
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
        // Every upgrade drops all listed tables and their data, whatever the old and new versions
        // are.
        for (String tableName : mCreatedTableNames) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
        onCreate(sqLiteDatabase);
    }
}
