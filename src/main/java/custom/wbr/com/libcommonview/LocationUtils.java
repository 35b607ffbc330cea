/*
 * Runs two checks before a Bluetooth scan. First AndPermission requests the location permission
 * group; if granted, checkLocationService checks the system location switch. The outcome reaches
 * the caller through OnGranted. If the user chooses to open settings, neither callback fires, so
 * the caller has to start the check again afterwards.
 */
package custom.wbr.com.libcommonview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import custom.wbr.com.libcommonview.dialog.BaseDialog;

/**
 * 搜索蓝牙设备前的定位检查：先申请定位权限，再确认系统定位服务已打开。
 * 两者都满足时回调 onGranted；拒绝权限或不去打开定位服务时回调 onDenied。
 */
public class LocationUtils {

    private final Activity mActivity;

    public LocationUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * The same callback object receives both the granted and the denied outcome.
     */
    public void requestPermission(OnGranted onGranted) {
        AndPermission.with(mActivity)
                .runtime()
                .permission(Permission.Group.LOCATION)
                .onGranted(permissions -> checkLocationService(onGranted))
                .onDenied(permissions -> onGranted.onDenied())
                .start();
    }

    /**
     * Android 6.0 起蓝牙扫描还要求打开定位服务，未打开时提示去系统设置打开。
     */
    private void checkLocationService(OnGranted onGranted) {
        // Below Android 6.0 the location service check is skipped, and permission alone counts as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isLocationEnabled()) {
            onGranted.onGranted();
            return;
        }
        // On a finishing activity no dialog is shown and no callback is made.
        if (mActivity.isFinishing()) {
            return;
        }
        new BaseDialog.Builder(mActivity)
                .setContentView(R.layout.dialog_custom)
                .setCancelable(false)
                .setText(R.id.dialog_message, "搜索附近的蓝牙设备需要打开手机定位服务，是否前往设置？")
                .setText(R.id.dialog_confirm, "去设置")
                .setOnClickListener(R.id.dialog_cancel, (dialog, v) -> {
                    dialog.dismiss();
                    onGranted.onDenied();
                })
                .setOnClickListener(R.id.dialog_confirm, (dialog, v) -> {
                    dialog.dismiss();
                    // Falls back to the general settings screen when no activity handles the
                    // location settings action.
                    try {
                        mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                })
                .create()
                .show();
    }

    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager is treated as location being off.
        return lm != null && LocationManagerCompat.isLocationEnabled(lm);
    }

    public interface OnGranted {
        void onGranted();

        void onDenied();
    }
}
