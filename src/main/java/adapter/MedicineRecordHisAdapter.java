/*
 * Binds each medication history record to a list row. It shows or hides the device-sync views,
 * picks a cover icon from the record's medicine type, sizes and fills the name, and writes the
 * total, manual and device counts. convert first lets initView point the adapter fields at the
 * row's child views. Every later step in the same call writes through those fields, so initView
 * must run before them. The urgent flag chooses between a bare count suffix with a marker drawable
 * on the name, and a per-day target taken from the linked plan.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import bean.MedHisBean;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libcommonview.widget.DrawableTextView;
import custom.wbr.com.libcommonview.widget.UnitTextView;
import custom.wbr.com.libdb.DBMedcin;

import java.util.Locale;

public class MedicineRecordHisAdapter extends BaseQuickAdapter<MedHisBean, BaseViewHolder> {

    public MedicineRecordHisAdapter() {
        super(R.layout.item_med_record_plan);
    }

    @Override
    protected void convert(BaseViewHolder helper, MedHisBean item) {
        //判断是否为设备添加的记录 :非设备添加记录隐藏"同步"布局:
        helper.setGone(R.id.tv_sync, !item.hasDevice())
                .setGone(R.id.tv_device_record, !item.hasDevice())
                .setGone(R.id.utv_device_record, !item.hasDevice())
        ;
        // The fields are shared by all rows and overwritten on each bind, so they point at this
        // row's views only for the rest of this call.
        initView(helper);
        DBMedcin dbMedcin = item.dbMedcin;
        Context context = helper.itemView.getContext();
        // The type string is matched exactly; an unmatched type falls to default and leaves the
        // cover image as it was.
        switch (dbMedcin.getMedType()) {
            case "片剂":
                mIvMedcinCover.setImageDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojihua_yaopian));
                break;
            case "胶囊":
                mIvMedcinCover.setImageDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojihua_jiaolang));
                break;

            case "溶液":
                mIvMedcinCover.setImageDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojihua_ronye));
                break;

            case "气雾剂":
                mIvMedcinCover.setImageDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojihua_qiwuji));
                break;
            case "粉雾剂":
                mIvMedcinCover.setImageDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojiahua_fenwuji));
                break;
            default:
                break;

        }
        // The name's maximum width in ems is capped at 11. A 5-character name gets setMaxEms(5)
        // and a 20-character name gets 11. medName must be non-null here, since length() is called
        // on it.
        int initCount = 11;
        int medNameLength = dbMedcin.medName.length() ;
        mTvMedcinName.setMaxEms(Math.min(initCount,medNameLength));
        mTvMedcinName.setText(String.valueOf(dbMedcin.medName));
        mTvMedCountReal.setText(String.valueOf(item.totalCount));

        // Urgent records show only the count suffix with no daily target, and get a marker
        // drawable at the end of the name.
        if (item.urgentType) {
            mTvMedCount.setText("次");
            Drawable drawable = ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.s_s_34_200098);
            mTvMedcinName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            // Cleared for every planned record, since a recycled view may still carry the urgent
            // marker.
            mTvMedcinName.setCompoundDrawablesWithIntrinsicBounds(null, null,  null, null);
            // Planned records show the plan's daily target next to the real total; dayCount 3
            // formats as "/3次". medicinePlan must be set for every non-urgent item.
            mTvMedCount.setText(String.format(Locale.getDefault(), "/%d次", item.medicinePlan.dayCount));
        }
        mUtvManulRecord.setTvText(String.valueOf(item.manualCount));
        mUtvDeviceRecord.setTvText(String.valueOf(item.deviceCount));
    }

    private ImageView mIvMedcinCover;
    private DrawableTextView mTvMedcinName;
    private TextView mTvMedCount;
    private TextView mTvMedCountReal;
    private UnitTextView mUtvDeviceRecord;
    private UnitTextView mUtvManulRecord;

    private void initView(BaseViewHolder helper) {
        mIvMedcinCover = helper.getView(R.id.iv_medcin_cover);
        mTvMedcinName = helper.getView(R.id.tv_medcin_name);
        mTvMedCount = helper.getView(R.id.tv_medCount);
        mTvMedCountReal = helper.getView(R.id.tv_medCountReal);
        mUtvDeviceRecord = helper.getView(R.id.utv_device_record);
        mUtvManulRecord = helper.getView(R.id.utv_manul_record);

    }
}
