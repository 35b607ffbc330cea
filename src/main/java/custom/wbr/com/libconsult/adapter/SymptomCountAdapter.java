/*
 * Shows a RecyclerView of symptom names, each with a count, and binds every row from a
 * SymptomCount pair. setData copies the given items into the adapter's own list but does not
 * notify, so callers must refresh the RecyclerView afterwards.
 */
package custom.wbr.com.libconsult.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import custom.wbr.com.libconsult.R;
import custom.wbr.com.libdb.DBSymptom;

import java.util.ArrayList;
import java.util.List;

public class SymptomCountAdapter extends RecyclerView.Adapter<SymptomCountAdapter.ViewHolder> {
    private List<SymptomCount> mData = new ArrayList<>();

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Nullable
    public SymptomCount getItemOrNull(int position) {
        SymptomCount item = null;
        // Positions outside 0 to size-1, such as -1 or size, give null, and onBindViewHolder then
        // leaves the row as it was.
        if (position >= 0 && position < mData.size()) {
            item = mData.get(position);
        }
        return item;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SymptomCount item = getItemOrNull(position);
        if (item != null) {
            holder.bindView(item);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_symptom_item, parent, false));
    }

    public void setData(List<SymptomCount> symptomCountList) {
        mData.clear();
        mData.addAll(symptomCountList);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_symptomName;
        TextView edt_day;

        public ViewHolder(View v) {
            super(v);
            tv_symptomName = v.findViewById(R.id.tv_symptomName);
            edt_day = v.findViewById(R.id.edt_day);
        }
        void bindView(SymptomCount symptomCount) {
            tv_symptomName.setText(symptomCount.mDBSymptom.symptomName);
            // The int is turned into text first, because setText with a bare int would be taken as
            // a string resource id.
            edt_day.setText(String.valueOf(symptomCount.mCount));
        }
    }






    /**
     * Pairs a DBSymptom with the number shown beside its name.
     */
    public static class SymptomCount {
        public DBSymptom mDBSymptom;
        public int                mCount;
    }


}
