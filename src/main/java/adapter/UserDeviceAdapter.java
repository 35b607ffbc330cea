/*
 * Binds each BrzDbDevice into an item_device row through BaseQuickAdapter's convert: the bound
 * medicine's name, the device name with its MAC address, the last sync time and a device icon that
 * is the same for every row.
 */
package adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.DBMedcin;

import wbr.com.libbase.TimeUtils;

public class UserDeviceAdapter extends BaseQuickAdapter<BrzDbDevice, BaseViewHolder> {
    public UserDeviceAdapter() {
        super(R.layout.item_device);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, BrzDbDevice item) {
        final TextView tv_medName = helper.getView(R.id.tv_medName);
        final ImageView imgv_touxiang = helper.getView(R.id.pinchImageView);
        final TextView name = helper.getView(R.id.tv_deviceName);
        final TextView date = helper.getView(R.id.tv_date);

        Context context = helper.itemView.getContext();

        DBMedcin bindMedcinByPlan = item.getBindMedcin();
        // With no bound medicine the text is cleared, so a recycled row does not keep the
        // previous device's medicine name.
        if (bindMedcinByPlan != null) {
            tv_medName.setText(bindMedcinByPlan.getMedName());
        } else {
            tv_medName.setText("");
        }

        name.setText("设备名称:" + item.devName + "(" + item.getAndroidMacAddress() + ")");
        // updateTime is parsed as text with seconds and shown again only down to the minute, so
        // the seconds are dropped.
        date.setText("同步时间:" + TimeUtils.stamp2Time(
                TimeUtils.time2Stamp(item.updateTime, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm"));

        imgv_touxiang.setImageDrawable(
                ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojilyi_mysheb));

    }
}
