// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): no push service here.
// The alias and the stopped/resumed state are kept in memory, so isPushStopped answers what was
// last set. Nothing starts the service (there is no init call), so it counts as stopped until
// resumePush. There is no push server: a custom message reaches the app only when a caller (a
// test) hands it to deliverMessage, which broadcasts it as the JPush service would.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {

    /** The action of the broadcast that brings a custom message to the app's receiver. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    private static boolean sStopped = true;
    private static String sAlias;

    private JPushInterface() {
    }

    public static synchronized boolean isPushStopped(Context context) {
        return sStopped;
    }

    public static synchronized void resumePush(Context context) {
        sStopped = false;
    }

    public static synchronized void stopPush(Context context) {
        sStopped = true;
    }

    /**
     * The sequence only tags the SDK's asynchronous answer, which no one here listens for.
     */
    public static synchronized void setAlias(Context context, int sequence, String alias) {
        // The alias is stored at once and no result is reported. In the JPush SDK the alias is set
        // on its server, and the outcome is delivered to the app's JPushMessageReceiver.
        sAlias = alias;
    }

    /**
     * Test hook: the alias last set, or null.
     */
    public static synchronized String getAlias() {
        return sAlias;
    }

    /**
     * Test hook: a custom message arrives, broadcast to the app's own receivers as JPush sends it.
     */
    public static void deliverMessage(Context context) {
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Test hook: back to the start state (stopped, no alias).
     */
    public static synchronized void reset() {
        sStopped = true;
        sAlias = null;
    }
}
