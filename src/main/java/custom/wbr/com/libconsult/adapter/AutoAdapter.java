/*
 * Shows the medicines whose names contain the typed text, for a suggestion list. The full list
 * mList is only read; each filter pass builds a new matching subset and stores it in data. Row
 * count, item lookup and row views all read data, so nothing is shown until a filter result has
 * been published.
 */
package custom.wbr.com.libconsult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import custom.wbr.com.libconsult.R;
import custom.wbr.com.libdb.DBMedcin;

import java.util.ArrayList;
import java.util.List;

public class AutoAdapter extends BaseAdapter implements Filterable {

    Context mContext;
    /**
     * Full source list that every filter pass searches; this class never adds to it or removes
     * from it.
     */
    List<DBMedcin> mList;
    /**
     * Subset currently shown, replaced on each publishResults; it is null before the first one,
     * and getCount reports 0 in that case.
     */
    List<DBMedcin> data;

    public AutoAdapter(Context mContext, List<DBMedcin> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public DBMedcin getItem(int i) {
        // Precondition: a filter result has been published, because data stays null until then.
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row shows the medicine name and its sugCount, taken from the filtered data at this
        // position.
        View medView = LayoutInflater.from(mContext).inflate(R.layout.item_pharmacy,null);
        TextView medName = medView.findViewById(R.id.tv_medName);
        TextView medCount = medView.findViewById(R.id.tv_medCount);
        TextView unit = medView.findViewById(R.id.tv_unit);
        // 把数据显示出来
        medName.setText(data.get(position).getMedName());
        // The number is concatenated with an empty string because TextView.setText(int) treats an
        // int as a string resource id.
        medCount.setText(data.get(position).sugCount+"");
        return medView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<DBMedcin> list = new ArrayList<>();
                if (constraint != null) {
                    // 根据输入的文本过滤数据集
                    for (DBMedcin dbMedcin : mList) {
                        if (dbMedcin.getMedName().indexOf(constraint.toString()) != -1){
                            list.add(dbMedcin);
                        }
                    }
                }
                filterResults.count = list.size();
                filterResults.values = list;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList of DBMedcin;
                // notifying then redraws the list from the new subset.
                data = (List<DBMedcin>) results.values;
                // 通知数据集发生了改变
                notifyDataSetChanged();
            }
        };
    }
}
