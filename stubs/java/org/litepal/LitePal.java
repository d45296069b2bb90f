// Stand-in for LitePal's org.litepal.LitePal: keeps the application Context and opens the SQLite
// database the stand-in DataSupport stores its tables in.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {
    /**
     * The database name is fixed here, while LitePal itself reads it from litepal.xml in assets.
     */
    private static final String DB_NAME = "litepal.db";

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    /**
     * Must be called once from Application.onCreate() before any DataSupport call.
     */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Tables are created on first use by DataSupport, so the helper itself creates nothing.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            if (sContext == null) {
                throw new IllegalStateException("Call LitePal.initialize(context) in Application.onCreate() first");
            }
            sHelper = new SQLiteOpenHelper(sContext, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }
}
