/*
 * Binds urgent medication entries into the same item_med_plan_content layout as the plan list. It
 * shows a marker driven by createTime and, when a medicine is bound, its icon, name and device
 * status. The time text is cleared, and the start–end view receives createTime but is hidden.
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
import custom.wbr.com.libdb.BrzDbUrgentMed;
import custom.wbr.com.libdb.DBMedcin;

import utils.TelCheck;

public class MedUrgentAdapter extends BaseQuickAdapter<BrzDbUrgentMed, BaseViewHolder> {

    public MedUrgentAdapter() {
        super(R.layout.item_med_plan_content);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BrzDbUrgentMed brzDbUrgentMed) {
        Context context = baseViewHolder.itemView.getContext();
        ImageView pinchImageView = baseViewHolder.getView(R.id.pinchImageView);
        EllipsizedTextView tv_medName = baseViewHolder.getView(R.id.tv_medName);
        TextView tv_deviceName = baseViewHolder.getView(R.id.tv_deviceName);
        TextView tv_time = baseViewHolder.getView(R.id.tv_time);
        TextView tv_startEnd = baseViewHolder.getView(R.id.tv_startEnd);
        LinearLayout linearLayout = baseViewHolder.getView(R.id.linear_bind);
        ImageView img_guoqi = baseViewHolder.getView(R.id.img_guoqi);

        // createTime is parsed with TelCheck.getTime and compared with today's date, built the
        // same way as in the plan list; the marker shows only when createTime is later.
        if (TelCheck.getTime(brzDbUrgentMed.createTime) > TelCheck.getTime(TelCheck.timeFormat("" + System.currentTimeMillis(), "yyyy-MM-dd"))) {
            img_guoqi.setVisibility(View.VISIBLE);
        } else {
            img_guoqi.setVisibility(View.GONE);
        }

        // With no bound medicine, none of the icon, name, device text or bind area is set here, so
        // they keep whatever the view last held.
        DBMedcin medcin = brzDbUrgentMed.getBindMed();
        if (medcin != null) {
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
            BrzDbDevice brzDbDevice = brzDbUrgentMed.getBindDevice(context);
            if (brzDbDevice != null) {
                tv_deviceName.setText("设备名称:" + brzDbDevice.devName + "(" + brzDbDevice.getAndroidMacAddress() + ")");
                linearLayout.setVisibility(View.GONE);
            } else if (medcin.getMedType().equals("气雾剂") || medcin.getMedType().equals("粉雾剂")) {
                linearLayout.setVisibility(View.VISIBLE);
                tv_deviceName.setText("暂无绑定设备");
            } else {
                linearLayout.setVisibility(View.GONE);
                tv_deviceName.setText("不支持设备");
            }
        }
        // These last three lines run whether or not a medicine is bound.
        tv_time.setText("");
        // The text is set, but the next line hides the view, so createTime is never visible.
        tv_startEnd.setText(brzDbUrgentMed.createTime);
        tv_startEnd.setVisibility(View.GONE);
    }

}
