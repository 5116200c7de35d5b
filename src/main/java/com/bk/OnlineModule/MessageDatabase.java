/*
 * Shares one SQLite helper for the "ShareMeDB" database, which holds three tables. Messages and
 * LikeTable have identical columns, and ImageDataTable maps an image URL to its bytes. The single
 * instance is built eagerly when the class loads, using the application context.
 */
package com.bk.OnlineModule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bk.Activity.ApplicationLoader;

public class MessageDatabase extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    /**
     * Built at class load, so the application context must already be set the first time this
     * class is touched.
     */
    private static MessageDatabase instance=new MessageDatabase(ApplicationLoader.context);
    public MessageDatabase(Context context) {
        super(context, "ShareMeDB", null, DATABASE_VERSION);
    }

    public static MessageDatabase getInstance() {
        return instance;
    }

    /**
     * The int tag is compared, quoted, against the VARCHAR msgtag column; errors are only logged.
     */
    public void deleteMessagesByTag(int tag) {
        try {
            SQLiteDatabase sdb=getWritableDatabase();
            sdb.execSQL("Delete from Messages where msgtag = '"+tag+"'");
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sdb) {
        sdb.execSQL("CREATE TABLE IF NOT EXISTS Messages (rowindex INTEGER PRIMARY KEY AUTOINCREMENT,userid VARCHAR, message Text, msgtype VARCHAR,msgtag VARCHAR,username Text,imageurlpath Text,msgId VARCHAR, imagedata blob);");
        sdb.execSQL("CREATE TABLE IF NOT EXISTS LikeTable(rowindex INTEGER PRIMARY KEY AUTOINCREMENT,userid VARCHAR, message Text, msgtype VARCHAR,msgtag VARCHAR,username Text,imageurlpath Text,msgId VARCHAR, imagedata blob)");
        sdb.execSQL("CREATE TABLE IF NOT EXISTS ImageDataTable(imageurl Text, imagedata blob);");
        Log.e("T","Tables Created");
    }

    /**
     * Any version change drops all three tables and recreates them empty, so stored rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sdb, int oldv, int newv) {
        sdb.execSQL("DROP TABLE IF EXISTS Messages");
        sdb.execSQL("DROP TABLE IF EXISTS LikeTable");
        sdb.execSQL("DROP TABLE IF EXISTS ImageDataTable");
        onCreate(sdb);
    }
}
