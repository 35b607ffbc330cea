/*
 * Shows calendar days as a single-choice row of cells, with the cell width sized so that seven fit
 * across the screen. Each CalendarCheck carries a checked flag, and currentIndex holds the
 * position of the checked entry, or -1 when none is checked. setData and setSelected choose the
 * entry whose CalendarDay.toString() equals a given string. A tap moves the check to the tapped
 * cell. Each selection is reported to OnCalSelectListener; setData and setSelected report only
 * when a day matched.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.seeker.calendar.CalendarDay;

import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.ScreenUtils;

public class SingleCalendarCheckAdapter extends RecyclerView.Adapter<SingleCalendarCheckAdapter.SingleCheckVH> {
    private OnCalSelectListener onCalSelectListener;
    /**
     * Only setSelected synchronizes on this lock; setData and the click handler change the same
     * state without it.
     */
    private final Object lock = new Object();
    private int itemWidth;
    private List<CalendarCheck> mData = new ArrayList<>();
    /**
     * getCheckItem and the click handler rely on this index matching the entry whose flag is true.
     */
    private int currentIndex = -1;
    private Context context;

    public SingleCalendarCheckAdapter(Context context) {
        this.context = context;
    }

    public List<CalendarCheck> getData() {
        return mData;
    }

    /**
     * 设置新的时间
     *
     * @param newData
     */
    public void setData(List<CalendarCheck> newData, String time) {
        // The same list instance is refilled rather than replaced, so a list obtained from getData
        // stays the live backing list.
        mData.clear();
        currentIndex = -1;
        // If several days match time, all of them are flagged checked, but currentIndex keeps the
        // last match.
        for (int i = 0; i < newData.size(); i++) {
            CalendarCheck calendarCheck = newData.get(i);
            String calendarDayStr = calendarCheck.calendarDay.toString();
            if (TextUtils.equals(calendarDayStr, time)) {
                calendarCheck.setChecked(true);
                currentIndex = i;
            } else {
                calendarCheck.setChecked(false);
            }
            mData.add(calendarCheck);
        }
        notifyDataSetChanged();
        // The listener fires only when a day matched time; with no match currentIndex stays -1.
        if (onCalSelectListener != null && currentIndex >= 0 && currentIndex < newData.size()) {
            onCalSelectListener.onCalSelect(mData.get(currentIndex).calendarDay);
        }
    }

    /**
     * Re-selects among the current entries without replacing them. With no match, every flag is
     * cleared, currentIndex becomes -1 and no callback fires.
     */
    public void setSelected(String mSelectedDate) {
        synchronized (lock) {
            currentIndex = -1;
            for (int i = 0; i < mData.size(); i++) {
                CalendarCheck calendarCheck = mData.get(i);
                String calendarDayStr = calendarCheck.calendarDay.toString();
                if (TextUtils.equals(calendarDayStr, mSelectedDate)) {
                    calendarCheck.setChecked(true);
                    currentIndex = i;
                } else {
                    calendarCheck.setChecked(false);
                }
                mData.set(i, calendarCheck);
            }
            notifyDataSetChanged();
            if (onCalSelectListener != null && currentIndex >= 0 && currentIndex < mData.size()) {
                onCalSelectListener.onCalSelect(mData.get(currentIndex).calendarDay);
            }
        }
    }

    @Override
    public SingleCheckVH onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new SingleCheckVH(LayoutInflater.from(context).inflate(R.layout.item_med_record_calendar, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SingleCheckVH vh, int position) {
        // The width is computed once and cached. E.g. a 1080px screen at density 3 gives 24dp =
        // 72px, so each cell is (1080 - 72) / 7 = 144px.
        if (itemWidth == 0) {
            itemWidth = (ScreenUtils.getScreenWidth(context) - DpSpPxUtils.dip2px(context, 24)) / 7;
        }
        ViewGroup.LayoutParams lp = vh.itemParent.getLayoutParams();
        lp.width = itemWidth;
        vh.itemParent.setLayoutParams(lp);

        final CalendarCheck data = mData.get(position);
        vh.textView.setText(String.valueOf((data.calendarDay).day));
        // Both branches set background and color, so a recycled view never keeps the circle from
        // an earlier day.
        if (data.isChecked()) {
            vh.textView.setBackgroundResource(wbr.com.libbase.R.drawable.shape_circle);
            vh.textView.setTextColor(0xffffffff);
        } else {
            vh.textView.setBackground(null);
            vh.textView.setTextColor(Color.parseColor("#333333"));
        }

        // The lambda captures the position it was bound with. It clears the previous cell's flag
        // and redraws that cell, then checks this one. Tapping the already selected cell still
        // redraws it and fires the callback again.
        vh.itemParent.setOnClickListener(view -> {
            if (currentIndex != -1 && currentIndex != position) {
                mData.get(currentIndex).setChecked(false);
                // 取消现有的选中效果
                notifyItemChanged(currentIndex);
            }
            // 新选中的设置上
            mData.get(position).setChecked(true);
            currentIndex = position;
            notifyItemChanged(position);
            // 回调
            if (onCalSelectListener != null) {
                onCalSelectListener.onCalSelect(data.calendarDay);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns null when nothing is selected, so callers must check before use.
     */
    public CalendarCheck getCheckItem() {
        if (currentIndex == -1) {
            return null;
        }
        return mData.get(currentIndex);
    }


    /**
     * Holds the day number text and the clickable parent whose width is forced in
     * onBindViewHolder.
     */
    static class SingleCheckVH extends RecyclerView.ViewHolder {
        TextView textView;
        View itemParent;

        public SingleCheckVH(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_text);
            itemParent = itemView.findViewById(R.id.itemParent);
        }
    }

    public interface OnCalSelectListener {
        void onCalSelect(CalendarDay day);
    }

    public void setOnCalSelectListener(OnCalSelectListener onCalSelectListener) {
        this.onCalSelectListener = onCalSelectListener;
    }

}
