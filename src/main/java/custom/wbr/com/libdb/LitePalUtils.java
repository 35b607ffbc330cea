/*
 * Starts LitePal and opens its database, then saves the database version under "dbVer" in the
 * "litepal" preferences when it differs from the saved value, which defaults to 0.
 */
package custom.wbr.com.libdb;

import android.content.Context;
import android.content.SharedPreferences;

import org.litepal.LitePal;

public class LitePalUtils {
    public static void initialize(Context context) {
        LitePal.initialize(context);
        // Opening the database here runs any table creation or upgrade before the version is read.
        int dbVersion = LitePal.getDatabase().getVersion();
        SharedPreferences sp = context.getSharedPreferences("litepal", Context.MODE_PRIVATE);
        int oldVersion = sp.getInt("dbVer", 0);
        if (dbVersion != oldVersion) {
            sp.edit().putInt("dbVer", dbVersion).apply();
        }
    }
}
