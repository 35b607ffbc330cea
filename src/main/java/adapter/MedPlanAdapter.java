/*
 * Binds medication plans into item_med_plan_content rows. It shows an expired marker based on the
 * plan's end day, the plan time, and the start–end range. It then shows the bound medicine's icon
 * and name. From the bound device it shows either the device name and MAC, or a hint plus an
 * optional bind area. Dates are formatted and parsed through TelCheck.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libcommonview.widget.EllipsizedTextView;
import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.DBMedcin;

import utils.TelCheck;

public class MedPlanAdapter extends BaseQuickAdapter<BrzDbMedicinePlan, BaseViewHolder> {

    public MedPlanAdapter() {
        super(R.layout.item_med_plan_content);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BrzDbMedicinePlan brzDbUseMedPlanNew) {
        Context context = baseViewHolder.itemView.getContext();
        ImageView pinchImageView = baseViewHolder.getView(R.id.pinchImageView);
        EllipsizedTextView tv_medName = baseViewHolder.getView(R.id.tv_medName);
        TextView tv_deviceName = baseViewHolder.getView(R.id.tv_deviceName);
        TextView tv_time = baseViewHolder.getView(R.id.tv_time);
        TextView tv_startEnd = baseViewHolder.getView(R.id.tv_startEnd);
        LinearLayout linearLayout = baseViewHolder.getView(R.id.linear_bind);
        ImageView img_guoqi = baseViewHolder.getView(R.id.img_guoqi);

        // Today's date is built by formatting the current time as yyyy-MM-dd and parsing it back
        // with TelCheck.getTime. A plan whose endDay is below that value shows the expired image.
        if (brzDbUseMedPlanNew.endDay < TelCheck.getTime(TelCheck.timeFormat("" + System.currentTimeMillis(),
                "yyyy-MM-dd"))) {
            img_guoqi.setVisibility(View.VISIBLE);
        } else {
            img_guoqi.setVisibility(View.GONE);
        }

        tv_time.setText(brzDbUseMedPlanNew.getPlanTime());
        // Both ends are formatted as yyyy-MM-dd and joined with the range character.
        tv_startEnd.setText(TelCheck.timeFormat(brzDbUseMedPlanNew.startDay + "", "yyyy-MM-dd") + "至" +
                TelCheck.timeFormat(brzDbUseMedPlanNew.endDay + "", "yyyy-MM-dd"));

        DBMedcin medcin = brzDbUseMedPlanNew.getBindMed();
        // With no bound medicine the icon, name and device are cleared and the bind area hidden.
        if (medcin == null) {
            pinchImageView.setImageDrawable(null);
            tv_medName.setText("");
            tv_deviceName.setText("");
            linearLayout.setVisibility(View.GONE);
            return;
        }
        // Same icon mapping as the medicine list; a form not listed keeps the previous image.
        switch (medcin.getMedType()) {
            case "溶液":
                pinchImageView.setImageDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojihua_ronye));
                break;
            case "片剂":
                pinchImageView.setImageDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojihua_yaopian));
                break;
            case "胶囊":
                pinchImageView.setImageDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojihua_jiaolang));
                break;
            case "气雾剂":
                pinchImageView.setImageDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojihua_qiwuji));
                break;
            case "粉雾剂":
                pinchImageView.setImageDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojiahua_fenwuji));
                break;
        }
        tv_medName.setText(medcin.getMedName());
        if (medcin.getMedType().equals("气雾剂") || medcin.getMedType().equals("粉雾剂")) {
            tv_medName.insertDrawable(wbr.com.libbase.R.drawable.s_s_34_200097);
        }
        // There are three outcomes. A bound device shows its name and MAC and hides the bind area.
        // An inhaler form with no device shows the no-device hint. Any other form shows the
        // unsupported-device text.
        BrzDbDevice brzDbDevice = brzDbUseMedPlanNew.getBindDevice(context);
        if (brzDbDevice != null) {
            tv_deviceName.setText("设备名称:" + brzDbDevice.devName + "(" + brzDbDevice.getAndroidMacAddress() + ")");
            linearLayout.setVisibility(View.GONE);
        } else if (medcin.getMedType().equals("气雾剂") || medcin.getMedType().equals("粉雾剂")) {
            // Here endDay is compared directly with System.currentTimeMillis(), so the bind area
            // appears only while endDay is not below the current instant.
            if (brzDbUseMedPlanNew.endDay >= System.currentTimeMillis()) {
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.GONE);
            }
            tv_deviceName.setText("暂无绑定设备");
        } else {
            linearLayout.setVisibility(View.GONE);
            tv_deviceName.setText("不支持设备");
        }
    }

}
