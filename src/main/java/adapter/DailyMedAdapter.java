/*
 * Lists the day's medicine plans. Each row has a name, the count taken so far against the daily
 * count, and a star bar that the user can expand and set. Two maps keyed by planId keep state
 * across rebinds: the expand flags and the ratings the user has entered. convert reads both maps,
 * the rating listener writes the second, and isChanged, getChanged and clearChanged compare that
 * map with each plan's current real count. setNewInstance drops the entered ratings but keeps the
 * expand flags, which only clearCheck resets.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libcommonview.widget.RatingBar;
import custom.wbr.com.libdb.BrzDbMedicinePlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyMedAdapter
        extends BaseQuickAdapter<BrzDbMedicinePlan, BaseViewHolder> {
    /**
     * Maps planId to the last star count the user set. It is filled only by rating changes the
     * user makes.
     */
    private final Map<Long, Integer> longIntegerMap = new HashMap<>();
    /**
     * Maps planId to the expanded state. A plan with no entry is collapsed.
     */
    private final Map<Long, Boolean> mChecked = new HashMap<>();
    public OnRatingChangeListener onRatingChangeListener;

    public DailyMedAdapter() {
        super(R.layout.item_daily_med);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrzDbMedicinePlan item) {
        helper.setText(R.id.tv_medName, item.medName);
        TextView tvMedName = helper.getView(R.id.tv_medName);
        Context context = helper.itemView.getContext();
        final Drawable drawable;
        // Only these two medicine types get the trailing icon. Any other type, null included, gets
        // none.
        if (TextUtils.equals(item.medType, "气雾剂")
                || TextUtils.equals(item.medType, "粉雾剂")) {
            drawable = ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.s_s_34_200097);
        } else {
            drawable = null;
        }
        // Limits the name width to 11 ems, or to the name length when that is shorter.
        tvMedName.setMaxEms(Math.min(11, tvMedName.getText().toString().length()));
        tvMedName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);

        final int dayCount = item.dayCount;
        // The taken count is worked out against the current time on every bind, so it can differ
        // between rebinds of the same plan.
        final int realCount = item.getRealCount(System.currentTimeMillis());
        helper.setText(R.id.tv_medCount, String.valueOf(realCount));
        helper.setText(R.id.tv_medUnit, String.format("/%d次", dayCount));
        final RatingBar ratingBar = helper.getView(R.id.ratingBar);
        // A null or empty type becomes "-", so the switch never receives null and falls to the
        // default drawables.
        final String medType = TextUtils.isEmpty(item.medType) ? "-" : item.medType;
        switch (medType) {
            case "片剂":
                ratingBar.setStarEmptyDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.s_s_74_200100));
                ratingBar.setStarFillDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.s_s_74_200101_1));
                break;
            case "气雾剂":
                ratingBar.setStarEmptyDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.s_s_74_200103));
                ratingBar.setStarFillDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.s_s_74_200103_1));
                break;
            case "粉雾剂":
                ratingBar.setStarEmptyDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.s_s_74_200104));
                ratingBar.setStarFillDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.s_s_74_200104_1));
                break;
            case "胶囊":
                ratingBar.setStarEmptyDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.s_s_74_200101));
                ratingBar.setStarFillDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.s_s_74_200102_1));
                break;
            case "溶液":
            default:
                ratingBar.setStarEmptyDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.s_s_74_200102));
                ratingBar.setStarFillDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.s_s_74_200100_1));
                break;
        }
        ratingBar.setVisibility(isChecked(item) ? View.VISIBLE : View.GONE);
        ratingBar.setClickable(true);
        // The bar has one star per daily dose, and the fill is capped at that number. With
        // dayCount 3 and realCount 5, three stars are filled.
        ratingBar.setStarCount(dayCount, Math.min(dayCount, realCount));
        // The listener is attached again on every bind, so it always uses the item and realCount
        // of this bind.
        ratingBar.setOnRatingChangeListener((fromUser, rating) -> {
            // Only user changes are stored, so the fill set above does not count as an edit. The
            // outside listener still hears both kinds of change.
            if (fromUser) {
                longIntegerMap.put(item.planId, (int) rating);
            }
            if (onRatingChangeListener != null) {
                // The adapter position is read when the rating changes, not when the row is bound.
                onRatingChangeListener.onChange(fromUser, helper.getAdapterPosition(),
                        (int) rating, realCount);
            }
        });
        ImageView imageView = helper.getView(R.id.iv_toggle);
        imageView.setImageResource(isChecked(item)
                ? wbr.com.libbase.R.drawable.ic_baseline_arrow_down
                : wbr.com.libbase.R.drawable.ic_baseline_arrow_up);
    }

    /**
     * A plan with no entry is treated as collapsed.
     */
    public boolean isChecked(BrzDbMedicinePlan plan) {
        if (mChecked.containsKey(plan.planId)) {
            return mChecked.get(plan.planId);
        }
        return false;
    }

    public void setOnRatingChangeListener(
            OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    @Override
    public void setNewInstance(List<BrzDbMedicinePlan> list) {
        this.longIntegerMap.clear();
        if (list == null) {
            super.setNewInstance(null);
            return;
        }
        super.setNewInstance(list);
    }

    public void clearCheck() {
        mChecked.clear();
    }

    /**
     * Flips the flag and puts the item back at the same position so that the base adapter rebinds
     * the row with the new bar visibility and arrow.
     */
    public void toggle(int position, BrzDbMedicinePlan item) {
        boolean checked = isChecked(item);
        mChecked.put(item.planId, !checked);
        setData(position, item);
    }

    /**
     * Rebinds each row whose entered rating differs from its real count, so its stars are drawn
     * again from the recorded count. The map entries themselves are kept.
     */
    public void clearChanged() {
        List<BrzDbMedicinePlan> list = getData();
        for (int i = 0; i < list.size(); i++) {
            BrzDbMedicinePlan plan = list.get(i);
            if (longIntegerMap.containsKey(plan.planId)) {
                final Integer integer = longIntegerMap.get(plan.planId);
                // The Integer is unboxed here, so the values are compared rather than the
                // references.
                if (integer != plan.getRealCount(System.currentTimeMillis())) {
                    setData(i, plan);
                }
            }
        }
    }

    /**
     * Returns true as soon as one plan has an entered rating that differs from its current real
     * count. Plans the user never touched are skipped.
     */
    public boolean isChanged() {
        for (BrzDbMedicinePlan plan : getData()) {
            if (longIntegerMap.containsKey(plan.planId)) {
                final Integer integer = longIntegerMap.get(plan.planId);
                if (integer != plan.getRealCount(System.currentTimeMillis())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns two parallel lists: the rating at index i of the second list belongs to the plan at
     * index i of the first.
     */
    public Pair<List<BrzDbMedicinePlan>, List<Integer>> getChanged() {
        final List<BrzDbMedicinePlan> plans = new ArrayList<>();
        final List<Integer> count = new ArrayList<>();
        for (BrzDbMedicinePlan plan : getData()) {
            if (longIntegerMap.containsKey(plan.planId)) {
                final Integer integer = longIntegerMap.get(plan.planId);
                if (integer != plan.getRealCount(System.currentTimeMillis())) {
                    count.add(integer);
                    plans.add(plan);
                }
            }
        }
        return new Pair<>(plans, count);
    }

    public interface OnRatingChangeListener {
        void onChange(boolean fromUser, int position, int rating, int realCount);
    }

}
