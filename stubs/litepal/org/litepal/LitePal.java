// Stand-in for LitePal's entry class (org.litepal.LitePal, LitePal ORM 1.x/2.x): keeps the app
// context and opens the app's single database, named and versioned by assets/litepal.xml
// (<dbname value=".."/>, <version value=".."/>). Tables are not made here: each model's table is
// created (and given missing columns) on first use, see org.litepal.crud.ModelTable.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class LitePal {

    private static Context context;
    private static SQLiteOpenHelper helper;
    private static volatile SQLiteDatabase database;

    private LitePal() {
    }

    /**
     * Must run before any database use (the Application does it). A new application context
     * (a new process, or a new test) closes the database opened for the previous one.
     */
    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app == context) return;
        if (helper != null) helper.close();
        helper = null;
        database = null;
        context = app;
    }

    /** The open, writable app database; opened on first call. */
    public static SQLiteDatabase getDatabase() {
        SQLiteDatabase db = database;
        if (db != null) return db;
        synchronized (LitePal.class) {
            if (database == null) {
                if (context == null) {
                    throw new IllegalStateException("LitePal.initialize(context) has not been called");
                }
                String name = "litepal";
                int version = 1;
                try (InputStream in = context.getAssets().open("litepal.xml")) {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, "UTF-8");
                    for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                        // Only dbname and version are read. The list of mapping classes, which
                        // LitePal uses to create every table when the database is first made, is
                        // skipped here.
                        if (e != XmlPullParser.START_TAG) continue;
                        if ("dbname".equals(parser.getName())) {
                            name = parser.getAttributeValue(null, "value").trim();
                        } else if ("version".equals(parser.getName())) {
                            version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("cannot read assets/litepal.xml", e);
                }
                if (!name.endsWith(".db")) name = name + ".db";
                helper = new SQLiteOpenHelper(context, name, null, version) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        // tables are created on first use of each model class
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        // new columns are added on first use of each model class
                    }
                };
                database = helper.getWritableDatabase();
            }
            return database;
        }
    }
}
