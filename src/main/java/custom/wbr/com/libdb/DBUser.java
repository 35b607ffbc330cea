/*
 * Keeps the signed-in user in a one-row LitePal table and caches it in a static instance tied to
 * the database object it was read from. login and logout replace the table contents and the cache
 * together. getInstance reloads whenever LitePal hands back a different database. All static
 * methods lock on DBUser.class, so the cache, the table and getCurrentUserPref never interleave.
 */
package custom.wbr.com.libdb;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

/**
 * 当前登录用户：userId 和 token(登录返回的 sign) 存为一行，App 重启后仍在；登出时删除。
 * 未登录时 userId 为 "0"，token 为 ""。资料和偏好按 userId 存在 BrzDbUserInfo / BrzUserPref 里。
 */
public class DBUser extends DataSupport {

    private static DBUser instance;
    // the database the instance was read from; a new database (new process or test) reloads it
    private static SQLiteDatabase instanceDb;

    private String userId;
    private String token;

    public static synchronized DBUser getInstance() {
        SQLiteDatabase db = LitePal.getDatabase();
        // If the database object changed, the cached row may belong to another file, so it is read
        // again.
        if (instance == null || instanceDb != db) {
            List<DBUser> users = DataSupport.findAll(DBUser.class);
            // Takes the last row if several exist. With no rows it returns an empty user whose
            // getUserId gives "0".
            instance = users.isEmpty() ? new DBUser() : users.get(users.size() - 1);
            instanceDb = db;
        }
        return instance;
    }

    /**
     * 登录成功后保存用户 id 和 sign，替换之前的登录
     */
    public static synchronized void login(String userId, String sign) {
        // Deleting all rows first keeps at most one user stored, so a second login replaces the
        // first.
        DataSupport.deleteAll(DBUser.class);
        DBUser user = new DBUser();
        user.userId = userId;
        user.token = sign;
        user.save();
        instance = user;
        instanceDb = LitePal.getDatabase();
    }

    public static synchronized void logout() {
        DataSupport.deleteAll(DBUser.class);
        // A fresh empty object rather than null, so callers right after logout get "0" and "".
        instance = new DBUser();
        instanceDb = LitePal.getDatabase();
    }

    public String getUserId() {
        // A null or empty id reads as "0", so per-user lookups still get a key.
        return TextUtils.isEmpty(userId) ? "0" : userId;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    /**
     * @return 当前用户资料，未登录或还没下载时为 null
     */
    public BrzDbUserInfo getCurrentUserInfo() {
        return BrzDbUserInfo.getUserInfo(getUserId());
    }

    /**
     * @return 当前用户的偏好和同步时间，第一次取时建一行 (加锁：多个同步线程同时第一次取时只建一行)
     */
    public BrzUserPref getCurrentUserPref() {
        // Same lock as login, logout and getInstance, so creating a preference row also waits for
        // a login switch in progress.
        synchronized (DBUser.class) {
            return BrzUserPref.getUserPref(getUserId());
        }
    }
}
