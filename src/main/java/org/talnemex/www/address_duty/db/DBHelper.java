/*
 * Defines the local SQLite schema of five tables and rebuilds it wholesale. onCreate issues one
 * CREATE TABLE per table; most columns are TEXT and the ordering columns are INTEGER. Each table
 * has one UNIQUE key column. onUpgrade keeps no data: on any version mismatch it drops all five
 * tables and calls onCreate again, so the tables hold only what is loaded after the rebuild.
 */
package org.talnemex.www.address_duty.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    final String CLASS_TAG = DBHelper.class.getSimpleName();
    Context context;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Phone records keyed by a unique id, with churchid, the owning church's id, kept as a
        // plain TEXT column.
        db.execSQL("CREATE TABLE phonechurch " +
                " ( " +
                " id TEXT UNIQUE , " +
                " churchid TEXT , " +
                " partname TEXT , " +
                " tel1 TEXT , " +
                " tel2 TEXT , " +
                " fax TEXT , " +
                " updated TEXT , " +
                " remove TEXT " +
                ")");
        // Church records keyed by chId. SearchFragment matches name or name_kor against the search
        // word and excludes rows whose security is '1'.
        db.execSQL("CREATE TABLE addresschurch " +
                " ( " +
                " chId TEXT UNIQUE , " +
                " center_ch TEXT , " +
                " nationId TEXT , " +
                " nacode TEXT , " +
                " nation_name TEXT , " +
                " nation_ini_2 TEXT , " +
                " nation_ini_3 TEXT , " +
                " local_code TEXT , " +
                " local_name TEXT , " +
                " name TEXT , " +
                " name_kor TEXT , " +
                " name_eng TEXT , " +
                " name_local TEXT , " +
                " use_home TEXT , " +
                " homepage TEXT , " +
                " continent TEXT , " +
                " userid TEXT , " +
                " enable TEXT , " +
                " security TEXT , " +
                " updated TEXT , " +
                " zone_code TEXT , " +
                " zone_name TEXT , " +
                " lat TEXT , " +
                " lng TEXT , " +
                " address TEXT , " +
                " zipcode TEXT , " +
                " remove TEXT " +
                ")");
        // Preacher records keyed by mid. Only sort_num is INTEGER, so it orders numerically while
        // duty and appointday order as text.
        db.execSQL("CREATE TABLE addresspreacher " +
                " ( " +
                " mid TEXT UNIQUE , " +
                " ksm_id TEXT , " +
                " img TEXT , " +
                " duty TEXT , " +
                " name_kr TEXT , " +
                " mobile TEXT , " +
                " home TEXT , " +
                " office TEXT , " +
                " email TEXT , " +
                " chid TEXT , " +
                " chname TEXT , " +
                " chname_kor TEXT , " +
                " updated TEXT , " +
                " enable TEXT , " +
                " duty_title TEXT , " +
                " duty_level TEXT , " +
                " path TEXT , " +
                " img_in_d TEXT , " +
                " sort_num INTEGER , " +
                " appointday TEXT " +
                ")");
        // Duty-holder records keyed by id. sort_num, insort and group_sort_num are INTEGER so that
        // ORDER BY on them is numeric: 10 sorts after 9, not before 2.
        db.execSQL("CREATE TABLE addressduty " +
                " ( " +
                " id TEXT UNIQUE , " +
                " chid TEXT , " +
                " img TEXT , " +
                " img50 TEXT , " +
                " img60 TEXT , " +
                " img100 TEXT , " +
                " img500 TEXT , " +
                " dtitle TEXT , " +
                " duty TEXT , " +
                " sex TEXT , " +
                " name TEXT , " +
                " chname TEXT , " +
                " gCode TEXT , " +
                " groupname TEXT , " +
                " mobile TEXT , " +
                " home TEXT , " +
                " office TEXT , " +
                " userid TEXT , " +
                " email TEXT , " +
                " updated TEXT , " +
                " enable TEXT , " +
                " status TEXT , " +
                " group_kind TEXT , " +
                " path TEXT , " +
                " img_in_d TEXT , " +
                " sort_num INTEGER , " +
                " insort INTEGER , " +
                " group_sort_num INTEGER " +
                ")");
        // Holds only an id and its updated value.
        db.execSQL("CREATE TABLE addressdutydelete " +
                " ( " +
                " id TEXT UNIQUE , " +
                " updated TEXT " +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any mismatch, upward or downward, discards all local rows. Equal versions do nothing,
        // which is the only case in which clearDB keeps data.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS phonechurch");
            db.execSQL("DROP TABLE IF EXISTS addresschurch");
            db.execSQL("DROP TABLE IF EXISTS addresspreacher");
            db.execSQL("DROP TABLE IF EXISTS addressduty");
            db.execSQL("DROP TABLE IF EXISTS addressdutydelete");
            // The drops must come first because onCreate uses plain CREATE TABLE without IF NOT
            // EXISTS, which fails if a table still exists.
            onCreate(db);
        }
    }
}
