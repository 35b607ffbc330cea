/*
 * Shows symptom history as one row per HistoryBean. Each row has a formatted date, the symptom
 * text with an optional extra note, and a nested two-column grid of that entry's temperature
 * readings, latest first. setNewData copies the given entries into the adapter's own list and
 * redraws everything. getData exposes that same live list. Every bind builds a fresh
 * UISymptomTempAdapter for the nested grid.
 */
package adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.HistoryBean;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.libdb.BrzDbSymptom;
import custom.wbr.com.libdb.BrzDbTemp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wbr.com.libbase.TelCheck;

/**
 * 症状历史
 */
public class UISymptomHistoryAdapter extends RecyclerView.Adapter<UISymptomHistoryAdapter.ViewHolder> {


    /**
     * Owned by the adapter, and setNewData copies into it rather than adopting the caller's list.
     */
    private List<HistoryBean> mData = new ArrayList<>();

    public List<HistoryBean> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns null for any position outside 0..size-1 instead of throwing.
     */
    public HistoryBean getItemOrNull(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * Counts as empty when there is no first entry or when that first entry's own isEmpty() is
     * true. Entries after the first are not checked.
     */
    public boolean isEmpty() {
        return getItemOrNull(0) == null || getItemOrNull(0).isEmpty();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // bindView dereferences the item, so the position must be in range.
        holder.bindView(getItemOrNull(position));

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_item_symptom_history_item, parent, false));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setNewData(List<HistoryBean> list) {
        // The list is cleared before copying, so passing the list returned by getData() would
        // leave the adapter empty.
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTextView;
        private RecyclerView mRecyclerView;
        private TextView mSymptomName;
        private TextView mSymptomOther;
        private View tvTemp, llSymptomOther;


        public ViewHolder(View itemView) {
            super(itemView);
            mRecyclerView =  itemView.findViewById(R.id.rv_temperature);
            mTextView = itemView.findViewById(R.id.tv_date);
            tvTemp =  itemView.findViewById(R.id.tv_temperature);
            mSymptomName =  itemView.findViewById(R.id.tv_symptomName);
            mSymptomOther = itemView.findViewById(R.id.tv_symptom_other);
            llSymptomOther =  itemView.findViewById(R.id.ll_symptom_other);
        }

        @SuppressLint("SetTextI18n")
        void bindView(HistoryBean o) {

            BrzDbSymptom mDBUserSymptom = o.mDBUserSymptom;
            // Parses symDay as yyyy-MM-dd into a timestamp, then formats that timestamp again with
            // 年/月/日 separators for display.
            String time = TelCheck.stamp2Time("" + TelCheck.getTimeStamp(o.symDay, "yyyy-MM-dd"), "yyyy年MM月dd日");
            mTextView.setText(time);
            if (mDBUserSymptom != null) {
                mSymptomName.setText(mDBUserSymptom.getSymptomShowName());
                // The extra-note row is shown only when symOther has text.
                llSymptomOther.setVisibility(TextUtils.isEmpty(mDBUserSymptom.symOther) ? View.GONE : View.VISIBLE);
                mSymptomOther.setText(mDBUserSymptom.symOther);
                // The name is hidden when the display name is empty, so a row can show only the
                // note.
                mSymptomName.setVisibility(TextUtils.isEmpty(mDBUserSymptom.getSymptomShowName()) ? View.GONE : View.VISIBLE);
            } else {
                // With no symptom record, both the name and the note row are hidden and only the
                // date and temperatures remain.
                mSymptomName.setVisibility(View.GONE);
                llSymptomOther.setVisibility(View.GONE);
            }
            List<BrzDbTemp> mTemperatureList = o.mTemperatureList;
            // Comparing t1 against the first argument sorts in descending order, so the largest
            // monitorTime string comes first. The strings are compared as text, and the bean's own
            // list is reordered in place.
            if (!mTemperatureList.isEmpty()) {
                Collections.sort(mTemperatureList, (brzDbTemp, t1) -> t1.monitorTime.compareTo(brzDbTemp.monitorTime));
            }
            // A new nested adapter and layout manager are created on each bind, so a recycled row
            // never keeps the previous entry's readings.
            UISymptomTempAdapter tempAdapter = new UISymptomTempAdapter(itemView.getContext(), R.layout.item_symptom_temperature_grid);
            mRecyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
            mRecyclerView.setAdapter(tempAdapter);
            tempAdapter.setData(mTemperatureList);
            // The temperature heading is hidden when the entry has no readings.
            tvTemp.setVisibility(mTemperatureList.isEmpty() ? View.GONE : View.VISIBLE);

        }
    }
}
