/*
 * Wraps a DBHelper bound to the file OfficersHandbook.db at schema version 32, and hands out
 * readable or writable connections. clearDB runs the helper's drop-and-recreate path directly, and
 * closeDB closes it.
 */
package org.talnemex.www.address_duty.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBHandler {
    DBHelper dbHelper;

    public DBHandler(Context c){
        dbHelper = new DBHelper(c,"OfficersHandbook.db",null, 32);
    }

    public SQLiteDatabase getReadableDB(){
        return dbHelper.getReadableDatabase();
    }

    public static DBHandler openDB(Context c){
        return new DBHandler(c);
    }

    public SQLiteDatabase getWritableDB(){
        return dbHelper.getWritableDatabase();
    }

    /**
     * Passes the versions straight to onUpgrade, which drops and rebuilds only when they differ,
     * so clearDB(db, 32, 32) leaves every table intact.
     */
    public void clearDB(SQLiteDatabase db, int lastdb_version, int now_version){
        dbHelper.onUpgrade(db, lastdb_version, now_version);
    }

    public void closeDB(){
        dbHelper.close();
    }
}
