/*
 * Outer list of date groups for FEV1 records, shown in reverse order of the data list. Each row
 * shows the group's name reformatted as 年/月/日 and nests a UIFgnyAdapter over that group's records.
 * The nested adapter gets the group's index in the data list, so a long press on any record can
 * locate both the group and the item for deletion.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.UIFev1Category;

import custom.wbr.com.funclibselftesting.R;
import custom.wbr.com.libcommonview.MyListView;

import java.util.List;

public class UIFgnyCategoryAdapter extends BaseAdapter {

	private Context context;
	private List<UIFev1Category> list;
	private UIFgnyAdapter.DelListener delListener;  
	public UIFgnyCategoryAdapter(Context context, List<UIFev1Category> list,UIFgnyAdapter.DelListener delListener) {
		super();
		this.context = context;
		this.list = list;
		this.delListener = delListener;
	}
	
	
	public void addLast(List<UIFev1Category> list){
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_category_fgny, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Reversed so the last group in the list shows first: with 3 groups, row 0 binds index 2.
		UIFev1Category category = list.get(list.size()-1-position);
		// Characters 0-4, 5-7 and 8-10 are taken, so a name shaped "yyyy-MM-dd" shows as
		// "yyyy年MM月dd日". A shorter name throws, and the exception is caught, leaving whatever text
		// the recycled view already had.
		try {
			holder.tv_date.setText(
					category.getmCategoryName().substring(0, 4)+"年"
			+category.getmCategoryName().substring(5, 7)+"月"
			+category.getmCategoryName().substring(8, 10)+"日");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A new inner adapter is built on every bind. Its group index uses the same reversed
		// formula as above, so delete callbacks refer to positions in the data list, not on
		// screen.
		UIFgnyAdapter adapter = new UIFgnyAdapter(context, category.getItemList(),delListener,list.size()-1-position);
		holder.lsv_fev1.setAdapter(adapter);

		return convertView;
	}

	static class ViewHolder {
		
		TextView tv_date;
		MyListView lsv_fev1;
		public ViewHolder(View view) {
			tv_date = (TextView) view.findViewById(R.id.tv_date);
			lsv_fev1 = (MyListView) view.findViewById(R.id.lsv_fev1);
		}
		
	}

}
