/*
 * Reads the bundled "diem" SQLite database of books, testaments and verses, which
 * SQLiteAssetHelper supplies from the app's assets. Each query opens a readable database into the
 * shared db field. Methods that build lists copy the rows into HashMaps, then close the cursor and
 * the database before returning. Methods that return a Cursor leave the database open, so the
 * caller must close the cursor and then the helper.
 */
package org.fenbevo.baibolydiem;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHelper extends SQLiteAssetHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "diem";
    /**
     * Last database opened by any method; returned cursors need it to stay open until they are
     * closed.
     */
    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Asks the library to overwrite an existing copy from assets, instead of upgrading it, for
        // versions up to 1.
        setForcedUpgradeVersion(1);
    }

    /**
     * Returns an open cursor; the caller closes it and the helper.
     */
    public Cursor getBookList() {

        String selectQuery = "SELECT b_name as b_sname, id as b_id FROM ci_diem_boky ORDER BY b_order";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        return cursor;
    }

    public ArrayList<HashMap<String, Object>> getBookArrayList() {


        // Ordering by testament id before book order keeps each testament's books together, which
        // the header check below relies on.
        String sql = "SELECT b.id, b.b_name, b.b_name as b_sname, t.test_name as b_test FROM ci_diem_boky b LEFT JOIN ci_diem_testamenta t ON b.b_testid=t.id ORDER BY t.id, b.b_order";

        db = this.getReadableDatabase();

        Cursor c = db.rawQuery(sql, new String[]{});

        ArrayList<HashMap<String, Object>> l = new ArrayList<HashMap<String, Object>>();
        int i = 1;
        String lastTest = "";


        if (c.moveToFirst()) {
            do {

                // A header row is added whenever the testament changes
                if (!c.getString(c.getColumnIndexOrThrow("b_test")).equals(lastTest)) {
                    HashMap<String, Object> header = new HashMap<String, Object>();
                    String b_test = c.getString(c.getColumnIndexOrThrow("b_test"));
                    header.put("b_test", b_test);
                    l.add(header);
                }

                HashMap<String, Object> map = new HashMap<String, Object>();

                String b_id = c.getString(c.getColumnIndexOrThrow("id"));
                // Only books advance i, so rows in testaments A, A, B give header A, "1.", "2.",
                // header B, "3.".
                map.put("b_num", i + ".");
                map.put("b_id", b_id);
                String s = c.getString(c.getColumnIndexOrThrow("b_name"));
                map.put("b_name", s);
                s = c.getString(c.getColumnIndexOrThrow("b_sname"));

                map.put("b_sname", s);
                l.add(map);

                lastTest = c.getString(c.getColumnIndexOrThrow("b_test"));
                i++;
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return l;
    }

    public HashMap<String, String> getTokoByAid(String a_id) {
        // The self-join pairs the verse with every verse of its book and chapter, and the grouping
        // gives one row whose cnt is the chapter's verse count; b.a_text is a bare column, so
        // SQLite takes it from one row of the group.
        String sql = "SELECT a.a_bid, a.a_toko, count(b.id) as cnt, b.a_text FROM ci_diem_andininy a LEFT JOIN ci_diem_andininy b ON a.a_bid=b.a_bid AND a.a_toko=b.a_toko  WHERE a.id = ?  GROUP BY a.a_bid, a.a_toko ORDER BY b.id ";
        db = this.getReadableDatabase();

        Cursor c = db.rawQuery(sql, new String[]{a_id});

        HashMap<String, String> map = new HashMap<String, String>();

        // An id that matches no verse leaves the map empty.
        if (c.moveToFirst()) {
            map.put("t_id", c.getString(c.getColumnIndexOrThrow("a_toko")));
            map.put("t_b_id", c.getString(c.getColumnIndexOrThrow("a_bid")));
            map.put("t_toko", c.getString(c.getColumnIndexOrThrow("a_toko")));
            map.put("t_and", c.getString(c.getColumnIndexOrThrow("cnt")));
            map.put("t_intro", c.getString(c.getColumnIndexOrThrow("a_text")));
        }
        c.close();
        db.close();
        return map;
    }

    public ArrayList<HashMap<String, String>> getTokoList(String b_id) {
        // The join keeps only verse 1 of each chapter on the b side; a 20-verse chapter pairs all
        // 20 a rows with its verse 1, giving cnt 20 and verse 1's text as the intro.
        String sql = "SELECT a.a_bid, a.a_toko, count(a.id) as cnt, b.a_text FROM ci_diem_andininy a LEFT JOIN ci_diem_andininy b ON a.a_bid=b.a_bid AND a.a_toko=b.a_toko AND b.a_and=1 WHERE a.a_bid =?  GROUP BY a.a_bid, a.a_toko, b.a_and  ORDER BY a.a_order";
        db = this.getReadableDatabase();

        Cursor c = db.rawQuery(sql, new String[]{b_id});

        ArrayList<HashMap<String, String>> l = new ArrayList<HashMap<String, String>>();


        if (c.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("t_id", c.getString(c.getColumnIndexOrThrow("a_toko")));
                map.put("t_b_id", c.getString(c.getColumnIndexOrThrow("a_bid")));
                map.put("t_toko", c.getString(c.getColumnIndexOrThrow("a_toko")));
                map.put("t_and", c.getString(c.getColumnIndexOrThrow("cnt")));
                // The opening verse's text, followed by "...", serves as the chapter preview.
                map.put("t_intro", c.getString(c.getColumnIndexOrThrow("a_text")) + "...");

                l.add(map);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return l;
    }

    public ArrayList<HashMap<String, String>> getAndininyByToko(String t) {

        return null;
    }

    public ArrayList<HashMap<String, String>> getAndininyByTid(String b_id, String t_id) {

        // t_intro is selected as a constant empty string, and b_name fills both name keys below.
        String sql = "SELECT a.id, a.a_bid, a.a_toko, a.a_and, a.a_text, a.a_break, b.b_name,\"\" as t_intro FROM ci_diem_andininy a LEFT JOIN ci_diem_boky b ON a.a_bid=b.id WHERE a.a_bid=? AND a.a_toko = ? ORDER BY b.b_order, a.a_order";

        db = this.getReadableDatabase();

        Cursor c = db.rawQuery(sql, new String[]{b_id, t_id});

        ArrayList<HashMap<String, String>> l = new ArrayList<HashMap<String, String>>();


        if (c.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("a_id", c.getString(c.getColumnIndexOrThrow("id")));
                map.put("b_sname", c.getString(c.getColumnIndexOrThrow("b_name")));
                map.put("b_name", c.getString(c.getColumnIndexOrThrow("b_name")));
                map.put("b_toko", c.getString(c.getColumnIndexOrThrow("a_toko")));
                map.put("b_and", c.getString(c.getColumnIndexOrThrow("a_and")));
                map.put("t_intro", c.getString(c.getColumnIndexOrThrow("t_intro")));
                map.put("b_break", c.getString(c.getColumnIndexOrThrow("a_break")));
                map.put("b_text", c.getString(c.getColumnIndexOrThrow("a_text")));

                l.add(map);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return l;
    }

    public int getAndininyCount(String searchText, String searchBoky, String searchToko) {

        // "WHERE 1" is always true, so each filter below can be appended with AND; an empty string
        // skips a filter.
        String sql = "SELECT count(a.id) as cnt FROM ci_diem_andininy a  WHERE 1 ";
        ArrayList<String> where = new ArrayList<String>();
        int cnt = 0;

        if (!("" + searchBoky).equals("")) {
            sql += " AND a.a_bid=? ";
            where.add(searchBoky);
            cnt++;
        }
        if (!("" + searchToko).equals("")) {
            sql += " AND a.a_toko=? ";
            where.add(searchToko);
            cnt++;
        }

        if (!("" + searchText).equals("")) {
            // Each space-separated word adds its own LIKE clause and all must match, so "a b"
            // binds %a% and %b%; two spaces in a row give an empty word whose %% matches any text.
            for (String word : TextUtils.split(searchText.trim(), " ")) {
                sql += " AND a.a_text LIKE ? ";
                where.add("%" + word + "%");
                cnt++;
            }
        }

        db = this.getReadableDatabase();

        Cursor c = db.rawQuery(sql, where.toArray(new String[where.size()]));

        if (c.moveToFirst()) {
            // The count comes from the first column of the single result row.
            cnt = c.getInt(0);
        } else {
            cnt = 0;
        }
        c.close();

        return cnt;
    }

    public Cursor getAndininyById(String a_id) {

        String sql = "SELECT a.id as a_id, a.a_bid, a.a_toko as b_toko, a.a_and as b_and, a.a_break as b_break, b.b_name as b_sname, a.a_text as b_text FROM ci_diem_andininy  a  LEFT JOIN ci_diem_boky b ON b.id=a.a_bid WHERE a.id=? ";

        // Returns at most one row, in a cursor the caller must close before closing the helper.
        sql += " LIMIT 1";
        db = this.getReadableDatabase();

        Cursor c = db.rawQuery(sql, new String[]{a_id});

        return c;
    }

    public Cursor getAndininy(String searchText, String searchBoky, String searchToko, int limit, int start) {

        String sql = "SELECT a.id as a_id, a.a_bid, a.a_toko as b_toko, a.a_and as b_and, a.a_break as b_break, b.b_name as b_sname, a.a_text as b_text FROM ci_diem_andininy  a  LEFT JOIN ci_diem_boky b ON b.id=a.a_bid WHERE 1 ";
        ArrayList<String> where = new ArrayList<String>();
        int cnt = 0;

        if (!("" + searchBoky).equals("")) {
            sql += " AND a.a_bid=? ";
            where.add(searchBoky);
            cnt++;
        }
        if (!("" + searchToko).equals("")) {
            sql += " AND a.a_toko=? ";
            where.add(searchToko);
            cnt++;
        }

        if (!("" + searchText).equals("")) {

            for (String word : TextUtils.split(searchText.trim(), " ")) {
                sql += " AND a.a_text LIKE ? ";
                where.add("%" + word + "%");
                cnt++;
            }
        }

        // Limit and offset are joined in as integers, so limit 20 with start 40 returns the 41st
        // to 60th matches in book and verse order.
        sql += " ORDER BY b.b_order, a.a_order LIMIT " + limit + " OFFSET " + start;
        db = this.getReadableDatabase();

        Cursor c = db.rawQuery(sql, where.toArray(new String[where.size()]));

        return c;

    }

    /**
     * Returns the MD5 digest of s as hex digits, or an empty string if MD5 is unavailable.
     */
    private static String md5(String s) {
        String hashtext = "";
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(s.getBytes());
            byte messageDigest[] = m.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));

            hashtext = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashtext;
    }

}
