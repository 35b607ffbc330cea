/*
 * Base for LitePal records that are kept per logged-in user and synced with a server, with
 * localStatus marking each row's sync state. Subclasses supply saveDb and delDb; localOperation
 * stores a local edit and posts a refresh event, while netOperation applies a server record and
 * resets the state to synced.
 */
package custom.wbr.com.libdb;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;

/*
*
*  LitePal数据库基类
* */
public abstract class BaseDataSupport extends DataSupport
{

    //0：已同步；负数：待删除；正数：待上传
    public int localStatus = 0;

    //当前登录用户id
    public long localUserId = 0L;

    protected abstract boolean saveDb(Context ctx);

    protected abstract boolean delDb(Context ctx);

    public static <T> List<T> loadAllValid(Context ctx, Class<T> clazz)
    {
        // Status >= 0 skips rows pending deletion, so synced and pending-upload rows are returned.
        return DataSupport.where("localUserId = ? and localStatus >= 0", Long.toString(getLocalUserId(ctx))).find(clazz);
    }

    public static <T> List<T> loadAllByStatus(Context ctx, int status, Class<T> clazz)
    {
        return DataSupport.where("localUserId = ? and localStatus = ?", Long.toString(getLocalUserId(ctx)), String.valueOf(status)).find(clazz);
    }

    public static <T> List<T> loadAllNeedUpload(Context ctx, Class<T> clazz)
    {
        // A nonzero status covers both pending uploads and pending deletions.
        return DataSupport.where("localUserId = ? and localStatus != 0", Long.toString(getLocalUserId(ctx))).find(clazz);
    }

    public static long getLocalUserId(Context ctx)
    {
        // The context is not used; the id comes from the stored current user.
        return SpfUser.getInstance().getCurrUserId();
    }


    /*
    *
    *  本地修改后保存，成功则通知刷新
    * */
    public final boolean localOperation(Context ctx, int localStatus)
    {
        localUserId = getLocalUserId(ctx);
        this.localStatus = localStatus;
        boolean result = saveDb(ctx);
        if (result)
        {
            BrzDbRefresh refresh = new BrzDbRefresh(getClass());
            EventBus.getDefault().post(refresh);
        }
        return result;
    }

    /*
    *
    *  按服务器数据保存或删除，并重置本地状态
    * */
    public final boolean netOperation(Context ctx)
    {
        localUserId = getLocalUserId(ctx);
        if (localStatus == 0)
        {
            // A synced record from the server is saved when validFlag is true and deleted
            // otherwise.
            if (validFlag) return saveDb(ctx);
            else return delDb(ctx);
        } else if (localStatus < 0)
        {
            localStatus = 0;
            return delDb(ctx);
        } else
        {
            // Status is reset before saving so the stored row is marked synced.
            localStatus = 0;
            return saveDb(ctx);
        }
    }

    @SerializedName("validFlag")
    public boolean validFlag;
}
