/*
 * Groups blood-oxygen readings by day and shows the days in reverse list order. Each row shows the
 * date taken from the category name above a nested list. That list is backed by a new UIXYAdapter
 * holding the day's readings, the shared delete listener and the day's index in this list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.UIXYCategory;

import custom.wbr.com.funclibselftesting.R;
import custom.wbr.com.libcommonview.MyListView;

import java.util.List;

public class UIXYCategoryAdapter extends BaseAdapter {

	private Context context;
	private List<UIXYCategory> list;

	public UIXYCategoryAdapter(Context context, List<UIXYCategory> list, UIXYAdapter.DelListener delListener) {
		this.context = context;
		this.list = list;
		this.delListener = delListener;
	}

	/**
	 * Appends without notifying, so a refresh is left to the caller.
	 */
	public void addLast(List<UIXYCategory> list) {
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private UIXYAdapter.DelListener delListener;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_category_fgny, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reverse mapping as in UIXYAdapter: with 4 categories, position 0 shows index 3.
		UIXYCategory category = list.get(list.size() - 1 - position);
		// Reads fixed character ranges 0-4, 5-7 and 8-10, so a name laid out as YYYY-MM-DD becomes
		// YYYY年MM月DD日. A name shorter than 10 characters throws StringIndexOutOfBoundsException.
		viewHolder.tv_date.setText(category.getmCategoryName().substring(0, 4) + "年" + category.getmCategoryName().substring(5, 7) + "月" + category.getmCategoryName().substring(8, 10) + "日");
		// Passes the real index, not the display position, so the first argument of delItem
		// indexes this adapter's list directly.
		UIXYAdapter adapter = new UIXYAdapter(context, category.getItemList(), delListener, list.size() - 1 - position);
		viewHolder.lsv_fev1.setAdapter(adapter);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_date;
		MyListView lsv_fev1;

		public ViewHolder(View view) {
			tv_date = view.findViewById(R.id.tv_date);
			lsv_fev1 = view.findViewById(R.id.lsv_fev1);
		}
	}
}
