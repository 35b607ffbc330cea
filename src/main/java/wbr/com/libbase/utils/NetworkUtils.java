/*
 * Reports whether the device's active network uses the Wi-Fi transport, answering false at the
 * first missing piece.
 */
package wbr.com.libbase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * 网络状态（需要 ACCESS_NETWORK_STATE 权限）
 */
public class NetworkUtils {

    /**
     * 当前默认网络是否为 WiFi
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        // Only the transport is checked, so a connected Wi-Fi network that cannot reach the
        // internet still gives true.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
