/*
 * SQLite store named IPTVTelnevio holding login credentials, skin details, channel metadata and
 * channel logos. The schema is at version 5, and onUpgrade drops all four tables and recreates
 * them, so any version change wipes the stored data, credentials included. Every access method
 * opens its own database handle and closes it before returning, except getCredentials, which
 * leaves it open when it returns a cursor. addCredentials clears the table first, so the table
 * holds at most one row, which getCredentials reads back.
 */
package cz.telnevio.iptv.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Database_TV extends SQLiteOpenHelper {

    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private String TAG = this.getClass().getSimpleName();

    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "IPTVTelnevio";
    private static final String TABLE_CREDENTIALS = "credentials";
    private static final  String TABLE_SKIN_DETAIL = "skin_detail";
    private static final  String TABLE_CHANNELS = "channels";
    private static final String TABLE_CHANNELS_LOGA ="channels_loga";

    public Database_TV(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // username is unique and non-null, so inserting a null username fails.
        String CREATE_CREDENTIALS_TABLE = "CREATE TABLE " + TABLE_CREDENTIALS + "("
                + "credentials_id" + " INTEGER PRIMARY KEY," +
                "username" + " TEXT not null unique," +
                "password" + " TEXT"+")";
        db.execSQL(CREATE_CREDENTIALS_TABLE);

        String CREATE_SKIN_DETAIL_TABLE = "CREATE TABLE " + TABLE_SKIN_DETAIL + "("
                + "skin_detail_id" + " INTEGER PRIMARY KEY," +
                "skin" + " TEXT,"+
                "skin_url" + " TEXT,"+
                "getinternalip_uri" + " TEXT"+")";
        db.execSQL(CREATE_SKIN_DETAIL_TABLE);

        // ch_id is unique, so inserting a channel whose ch_id already exists fails.
        String CREATE_CHANNELS_TABLE = "CREATE TABLE " + TABLE_CHANNELS + "("
                + "channels_id" + " INTEGER PRIMARY KEY," +
                "ch_id" + " INTEGER not null unique," +
                "ch_media_type" + " TEXT," +
                "ch_type" + " TEXT," +
                "ch_name" + " TEXT," +
                "ch_description" + " TEXT," +
                "ch_live_uri" + " TEXT," +
                "ch_chunked_live_uri" + " TEXT," +
                "ch_order" + " INTEGER," +
                "ch_allowed_live" + " INTEGER," +
                "ch_allowed_history" + " INTEGER," +
                "ch_epg_code" + " TEXT," +
                "ch_logoicon_uri" + " TEXT," +
                "ch_recording" + " INTEGER," +
                "ch_recorded_hours" + " INTEGER," +
                "ch_genre" + " TEXT," +
                "ch_country" + " TEXT"+")";
        db.execSQL(CREATE_CHANNELS_TABLE);

        String CREATE_CHANNELS_LOGA_TABLE = "CREATE TABLE " + TABLE_CHANNELS_LOGA + "("
                +"channels_loga_id" + " INTEGER PRIMARY KEY," +
                "ch_id"+ " INTEGER not null unique,"+
                "ch_logo"+ " BLOB"+")";
        db.execSQL(CREATE_CHANNELS_LOGA_TABLE);
        db.execSQL("CREATE UNIQUE INDEX ch_id on channels_loga (ch_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No table declares a reference to another, so the drop order does not matter before
        // onCreate rebuilds them.
        db.execSQL("DROP TABLE IF EXISTS credentials");
        db.execSQL("DROP TABLE IF EXISTS skin_detail");
        db.execSQL("DROP TABLE IF EXISTS channels");
        db.execSQL("DROP TABLE IF EXISTS channels_loga");
        onCreate(db);
    }

    public void addCredentials(String username,String password){
        // Clearing first keeps the table at a single row. db.insert returns -1 on failure, and
        // that is the value logged in that case.
        clearCredentials();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("username",username);
        values.put("password",password);
        long id = db.insert(TABLE_CREDENTIALS,null,values);
        Log.d(TAG, Long.toString(id));
        db.close();
    }

    public Cursor getCredentials(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Columns come back as 0 id, 1 username and 2 password; the descending id order with limit
        // 1 picks the newest row.
        String query = "SELECT credentials_id, username, password from credentials order by  credentials_id DESC limit 1";
        Cursor c = db.rawQuery(query, null);
        // On success, the cursor is returned already positioned on its only row and the database
        // stays open. With no row, both are closed and null is returned, so callers must check for
        // null.
        if(c == null || !c.moveToFirst()){
            if (c != null) {
                c.close();
            }
            db.close();
            c = null;
        }
        return c;

    }

    /**
     * Adds a row without clearing the table; call clearSkin_Detail first to keep a single skin
     * entry.
     */
    public void addSkin_Detail(String skin,String skin_url,String getinternalip_uri){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("skin",skin);
        values.put("skin_url",skin_url);
        values.put("getinternalip_uri",getinternalip_uri);
        db.insert(TABLE_SKIN_DETAIL,null,values);
        db.close();
    }


    public void clearChannels(){
        SQLiteDatabase db = this.getWritableDatabase();
        // The "1" where-clause deletes every row and still returns the number of deleted rows,
        // which is logged.
        int deleted_rows = db.delete(TABLE_CHANNELS,"1",null);
        Log.d(TAG, "Deleted channels "+ Integer.toString(deleted_rows));
        db.close();
    }

    public void clearSkin_Detail(){
        SQLiteDatabase db = this.getWritableDatabase();
        int deleted_rows = db.delete(TABLE_SKIN_DETAIL,"1",null);
        Log.d(TAG, "Deleted skindetail "+ Integer.toString(deleted_rows));
        db.close();
    }

    public void clearCredentials(){
        SQLiteDatabase db = this.getWritableDatabase();
        int deleted_rows = db.delete(TABLE_CREDENTIALS,"1",null);
        Log.d(TAG, "Deleted credentials "+ Integer.toString(deleted_rows));
        db.close();
    }



}
