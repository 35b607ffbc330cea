/*
 * Receives the BaseResult of a callback-style NetworkProcessor request.
 */
package wbr.com.libbase.base.network;

public interface OnNetworkCallback {
    void onResponse(BaseResult result);
}
