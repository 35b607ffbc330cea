/*
 * Fills a grid with temperature readings. Each cell shows the value to one decimal place in ℃,
 * coloured by DBWarn's thresholds, and the reading time as HH:mm on a rounded blue background. The
 * caller supplies the cell layout id. DBWarn is loaded once at construction and shared by every
 * cell.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.libdb.BrzDbTemp;
import custom.wbr.com.libdb.DBWarn;

import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.TelCheck;
import wbr.com.libbase.utils.DpSpPxUtils;

public class UISymptomTempAdapter extends RecyclerView.Adapter<UISymptomTempAdapter.ViewHolder> {


    private final int layoutId;
    private final List<BrzDbTemp> mData = new ArrayList<>();
    /**
     * Loaded once per adapter and passed to each ViewHolder when it is bound.
     */
    private final DBWarn mDBWarn;

    public UISymptomTempAdapter(Context context, int gridTemperature) {
        this.layoutId = gridTemperature;
        mDBWarn = DBWarn.getDbWarn(context);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public BrzDbTemp getItemOrNull(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Indexes mData directly, unlike getItemOrNull, so an out-of-range position throws.
        holder.bindView(mDBWarn, mData.get(position));

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the grid until
     * setData is called again.
     */
    public void setData(List<BrzDbTemp> list) {

        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTemp, tvTime;


        public ViewHolder(View view) {
            super(view);
            tvTemp = (TextView) view.findViewById(R.id.tv_temperature);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
        }

        @SuppressLint("DefaultLocale")
        void bindView(DBWarn dbWarn, BrzDbTemp temp) {

            // %.1f rounds half-up, so 36.75 shows as "36.8 ℃". The decimal separator follows the
            // device's default locale.
            tvTemp.setText(String.format("%.1f ℃", temp.temperature));
            tvTime.setText(convert(temp.monitorTime));
            tvTemp.setTextColor(dbWarn.getTemperatureColor(temp.temperature));

            // A new drawable is built per bind with a 5dp corner radius converted to pixels for
            // the current display.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(DpSpPxUtils.dip2px(itemView.getContext(), 5f));

            gradientDrawable.setColor(Color.parseColor("#5b8cff"));
            tvTime.setBackground(gradientDrawable);

        }

        /**
         * Returns an empty string for an empty or null time, and for any text without '-'.
         * Otherwise TelCheck parses the time to milliseconds and formats them as HH:mm.
         */
        String convert(String time) {
            String ret = "";
            if (!TextUtils.isEmpty(time)) {
                if (time.contains("-")) {
                    ret = TelCheck.timeFormat("" + TelCheck.getTimeToLong(time), "HH:mm");
                }
            }
            return ret;
        }


    }
}
