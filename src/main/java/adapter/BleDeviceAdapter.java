/*
 * Shows one row per scanned BLE device and marks whether that device is already bound, based on a
 * database lookup by its MAC address. An unbound device gets an enabled blue bind button. A bound
 * device gets a disabled gray button and, when its medicine record is found, the medicine name.
 * The medicine field is cleared and hidden at the start of every bind, so a recycled row never
 * shows a stale name.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.dranotra.baseble.BleDevice;
import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.DBMedcin;

import wbr.com.libbase.utils.DpSpPxUtils;

public class BleDeviceAdapter extends BaseQuickAdapter<BleDevice, BaseViewHolder> {

    public BleDeviceAdapter() {
        super(R.layout.item_device_layout);
    }
    @Override
    protected void convert(BaseViewHolder helper, BleDevice item) {
        Context mContext = helper.itemView.getContext();
        TextView mTvDeviceName = helper.getView(R.id.tv_deviceName);
        TextView mTvMac = helper.getView(R.id.tv_mac);
        TextView mTvMedName = helper.getView(R.id.tv_medName);
        TextView mBtnBind = helper.getView(R.id.btn_bind);
        // Keeps characters 3 to 7 of the device name after a fixed label. The name must be
        // non-null and at least 8 characters long, or substring throws. For example, "XYZ12345"
        // contributes "12345".
        mTvDeviceName.setText("气雾剂监测仪" + item.getDevice().getName().substring(3, 8));
        mTvMac.setText(item.address);
        // Both button backgrounds share the same 5 dp corner radius and differ only in color. They
        // are created on every bind, so rows never share a drawable.
        GradientDrawable bindDrawable = new GradientDrawable();
        bindDrawable.setColor(Color.parseColor("#5b8cff"));
        bindDrawable.setCornerRadius(DpSpPxUtils.dip2px(mContext, 5));

        GradientDrawable unBindDrawable = new GradientDrawable();
        unBindDrawable.setColor(Color.parseColor("#c5c5c5"));
        unBindDrawable.setCornerRadius(DpSpPxUtils.dip2px(mContext, 5));
        // Colons are removed before the lookup, so "AA:BB:CC" is searched as "AABBCC". A null
        // result means the device has no binding.
        BrzDbDevice dbDevice = BrzDbDevice.getBindByMacAddress(mContext, item.address.replaceAll(":", ""));
        // Cleared and hidden before the branches below, because a reused row may still show the
        // previous device's medicine.
        mTvMedName.setText("");
        mTvMedName.setVisibility(View.GONE);
        if (dbDevice == null) {
            mBtnBind.setText("绑定");
            mBtnBind.setEnabled(true);
            mBtnBind.setBackground(bindDrawable);
        } else {
            // Looks up the medicine using the medId stored on the binding record.
            DBMedcin dbMedcin = DBMedcin.getMedicineById(dbDevice.medId);
            // The medicine name is only made visible when found; otherwise it stays cleared and
            // hidden from above.
            if (dbMedcin != null) {
                mTvMedName.setText(dbMedcin.medName);
                mTvMedName.setVisibility(View.VISIBLE);
            }
            mBtnBind.setText("已绑定");
            mBtnBind.setEnabled(false);
            mBtnBind.setBackground(unBindDrawable);
        }
    }

}
