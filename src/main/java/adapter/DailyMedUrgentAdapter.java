/*
 * Binds each urgent medicine into a row with its name, a fixed trailing icon and today's use
 * count. The count is read from the local LitePal database each time the row is bound and is shown
 * as a large coloured number followed by a unit.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libdb.BrzDbMedRecord;
import custom.wbr.com.libdb.BrzDbUrgentMed;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.DpSpPxUtils;

public class DailyMedUrgentAdapter
        extends BaseQuickAdapter<BrzDbUrgentMed, BaseViewHolder> {
    public DailyMedUrgentAdapter() {
        super(R.layout.item_daily_med_urgent);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrzDbUrgentMed item) {
        helper.setText(R.id.tv_medName, item.medName);

        TextView tvMedName = helper.getView(R.id.tv_medName);
        Context context = helper.itemView.getContext();
        final Drawable drawable = ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.s_s_34_200098);
        tvMedName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);

        // Counts the current user's records for this medicine whose useDay equals the value
        // stampDayMin gives for now. Rows with a negative localStatus are skipped.
        final int medRecords = DataSupport.where("userId = ? and useDay = ? and medId = ? and localStatus >= 0",
                "" + SpfUser.getInstance().getCurrUserId(),
                "" + TimeUtils.stampDayMin(System.currentTimeMillis()),
                "" + item.medId).count(BrzDbMedRecord.class);

        // Uses the same filter, narrowed to records with sourceType 1.
        final int devUse = DataSupport.where("userId = ? and useDay = ? and medId = ? and localStatus >= 0 and sourceType = 1",
                "" + SpfUser.getInstance().getCurrUserId(),
                "" + TimeUtils.stampDayMin(System.currentTimeMillis()),
                "" + item.medId).count(BrzDbMedRecord.class);

        // Records with sourceType 1 match both queries and so are counted twice. Three records,
        // one of them with sourceType 1, show 4.
        final int count = medRecords + devUse;

        // The colour and size spans cover only the digits, so the trailing unit keeps the view's
        // own style.
        final SpannableString foreSpan=new SpannableString(String.valueOf(count));
        foreSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8cff")),
                0, String.valueOf(count).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The size is given in pixels, converted from 25 sp.
        foreSpan.setSpan(new AbsoluteSizeSpan(DpSpPxUtils.sp2px(helper.itemView.getContext(), 25)),
                0, String.valueOf(count).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        final SpannableString backSpan=new SpannableString(" 次");

        helper.setText(R.id.tv_medCount, new SpannableStringBuilder()
                .append(foreSpan)
                .append(backSpan));
    }

}
