/*
 * Feeds a ListView with rows of name and info text and highlights at most one of them. The
 * highlighted index lives in pos and is set through setPos. getView compares each position with it
 * and applies either the accent background and text colour or the plain ones. Rows are recycled
 * through a ViewHolder stored in the view's tag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.ZiCeMrcBean;

import custom.wbr.com.funclibselftesting.R;

import java.util.List;

public class MrcAdapter extends BaseAdapter {

    private final Context context;
    private final List<ZiCeMrcBean> list;
    /**
     * -1 means no row is highlighted; an index outside the list also highlights nothing.
     */
    private int pos = -1;

    public MrcAdapter(Context context, List<ZiCeMrcBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Appends to the list given to the constructor; the caller must call notifyDataSetChanged for
     * the ListView to show the new rows.
     */
    public void addLast(List<ZiCeMrcBean> mListsTemp) {
        list.addAll(mListsTemp);
    }

    /**
     * Only stores the index; the highlight moves after notifyDataSetChanged or the next rebind.
     */
    public void setPos(int pos) {
        this.pos = pos;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views are cached in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mrc, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ZiCeMrcBean dataBean = list.get(position);
        holder.tv_name.setText(dataBean.getName());
        holder.tv_info.setText(dataBean.getInfo());

        // Both branches set the background and both text colours, so a recycled row that was
        // highlighted is reset when it shows another position.
        if (pos != -1 && pos == position) {
            holder.linearLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_rectangle_96162245_255255255_5_1pt));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.color_text_accent));
            holder.tv_info.setTextColor(context.getResources().getColor(R.color.color_text_accent));
        } else {
            holder.linearLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_rectangle_255255255_255255255));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.color_102102102));
            holder.tv_info.setTextColor(context.getResources().getColor(R.color.color_102102102));
        }

        return convertView;
    }

    static class ViewHolder {
        LinearLayout linearLayout;
        public TextView tv_name;
        public TextView tv_info;

        public ViewHolder(View view) {
            linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_info = (TextView) view.findViewById(R.id.tv_info);
        }

    }
}
