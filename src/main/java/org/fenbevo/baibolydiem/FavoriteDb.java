/*
 * Keeps the reader's saved verses in a local "FavoriteDB" database, apart from the bundled text.
 * SQLiteOpenHelper creates android_favorite on first use, and onUpgrade drops and rebuilds it, so
 * a version change discards saved verses. AndininyActivity calls isFavorite before saveFavorite.
 * The write methods and isFavorite close the database, while getFavoriteList returns an open
 * cursor.
 */
package org.fenbevo.baibolydiem;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoriteDb extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;


    // Database Name
    private static final String DATABASE_NAME = "FavoriteDB";

    public FavoriteDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_FAVORITE_TABLE = "CREATE TABLE android_favorite ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, a_id INTEGER, a_bid, TEXT, a_boky TEXT, a_toko TEXT, a_and TEXT, a_text TEXT)";
        db.execSQL(CREATE_FAVORITE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Dropping the table discards every saved verse before it is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS android_favorite");

        // Create tables again
        onCreate(db);
    }


    public int isFavorite(String a_id) {

        SQLiteDatabase db = this.getReadableDatabase();

        String sql = "SELECT id FROM android_favorite WHERE a_id=?";
        Cursor c = db.rawQuery(sql, new String[]{a_id});

        // saveFavorite uses the verse id as the row key, so this count is 0 or 1.
        int cnt = c.getCount();

        c.close();
        db.close();
        return cnt;
    }

    public void removeFavorite(String h_id) {
        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "DELETE FROM android_favorite WHERE a_id = ?";
        // The argument is matched against the a_id column.
        db.execSQL(sql, new String[]{h_id});

        db.close(); // Closing database connection
    }

    public void saveFavorite(String a_id, String a_boky, String a_toko, String a_and, String a_text, String a_bid) {
        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "INSERT INTO android_favorite (id, a_id, a_boky, a_toko, a_and, a_text, a_bid) VALUES (?, ?, ?, ?, ?, ?, ?)";
        // a_id fills both the key and the a_id column, so saving the same verse a second time
        // throws on the primary key.
        db.execSQL(sql, new String[]{a_id, a_id, a_boky, a_toko, a_and, a_text, a_bid});

        db.close(); // Closing database connection
    }

    public Cursor getFavoriteList(int limit, int start) {
        String query = "SELECT a_id, a_boky, a_toko, a_and, a_text, a_bid "
                + " FROM android_favorite "

                + " ORDER BY a_id "
                + " LIMIT " + limit + " OFFSET " + start;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        return cursor;
    }

    public int getAndininyCount() {

        // Counts the rows whose a_id is not null.
        String sql = "SELECT count(a_id) FROM android_favorite";
        Cursor c = this.getReadableDatabase().rawQuery(sql, null);

        int cnt;
        if (c.moveToFirst()) {
            cnt = c.getInt(0);
        } else {
            cnt = 0;
        }
        c.close();

        return cnt;
    }

}
