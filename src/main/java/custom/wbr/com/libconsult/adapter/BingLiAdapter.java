/*
 * Shows check records as a vertical timeline of rows, each with a type, a date, a select icon and
 * a grid of image thumbnails. The select icon is visible only when a click listener is given. Its
 * image comes from the item's checked state unless isDel is 1, which shows the delete image
 * instead. Taps on the icon are passed to the listener by row position. isChatBingli decides
 * whether thumbnails come from the record's in-memory imgRelates or are loaded from the database
 * through loadDbImgRelates. ChatMsgAdapter builds one of these with no listener and chat mode on.
 */
package custom.wbr.com.libconsult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import custom.wbr.com.libcommonview.MyGridView;
import custom.wbr.com.libconsult.R;
import custom.wbr.com.libdb.BrzDbCheckList;

import java.util.List;

public class BingLiAdapter extends BaseAdapter {

    private List<BrzDbCheckList> list;
    private Context context;
    /**
     * When null, the select icon stays hidden and no click is forwarded.
     */
    private ItemClickListener itemClickListener;
    /**
     * True makes thumbnails read the record's imgRelates field directly; false loads them with
     * loadDbImgRelates(context) on every bind.
     */
    private boolean isChatBingli = false;
    /**
     * A value of 1 replaces every select icon with the delete image; any other value shows the
     * selected or unselected image. A change shows only when rows are bound again.
     */
    private int isDel = 0;

    public interface ItemClickListener {
        void itemClick(int position);
    }

    public BingLiAdapter(Context context, List<BrzDbCheckList> list, ItemClickListener itemClickListener,
                         boolean is_edit,boolean isChatBingli) {
        this.context = context;
        // The caller's list is kept by reference, so later changes to it, including addLast,
        // change what the adapter shows.
        this.list = list;
        this.itemClickListener = itemClickListener;
        this.isChatBingli = isChatBingli;
    }

    public void addLast(List<BrzDbCheckList> data) {
        // Only appends to the shared list; the caller must call notifyDataSetChanged for the new
        // rows to appear.
        list.addAll(data);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public int getIsDel(){
        return this.isDel;
    }

    public void setIsDel(int isDel){
        this.isDel = isDel;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // The row layout is inflated only for a new view; a recycled view brings its cached
        // ViewHolder back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bingli_list_time_consult, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The icon is hidden first because recycled rows keep their old visibility; it is shown
        // again only when a listener exists.
        viewHolder.imgv_select.setVisibility(View.GONE);
        if(itemClickListener!=null){
            viewHolder.imgv_select.setVisibility(View.VISIBLE);
        }

        if (position == list.size() - 1) {
            viewHolder.view_end.setVisibility(View.VISIBLE);
        } else {
            viewHolder.view_end.setVisibility(View.VISIBLE);
        }
        // The first row hides the line above its circle and uses a different circle image, so the
        // timeline starts at the top entry.
        if (position == 0) {
            viewHolder.view_start.setVisibility(View.INVISIBLE);
            viewHolder.imgv_circle.setImageResource(R.drawable.time_line_circle);
        } else {
            viewHolder.imgv_circle.setImageResource(R.drawable.shape_time_circle);

            viewHolder.view_start.setVisibility(View.VISIBLE);
        }

        // Any failure while binding the record is printed and the row is returned partly filled,
        // not thrown to the list.
        try {

            final BrzDbCheckList data = list.get(position);
            if (data.isChecked()) {
                viewHolder.imgv_select.setImageResource(R.drawable.selected_bingli);
            } else {
                viewHolder.imgv_select.setImageResource(R.drawable.unselectedgray_bingli);
            }
            // Checked after the checked-state image, so delete mode always takes priority.
            if(isDel == 1){
                viewHolder.imgv_select.setImageResource(R.drawable.delected_bingli);
            }

            viewHolder.tv_type.setText(data.checkType);
            viewHolder.tv_date.setText(data.checkDate);
            if(isChatBingli){
                // Chat rows use the record's own imgRelates, which ChatMsgAdapter fills in memory
                // instead of loading from the database.
                PictureThumbAdapter pictureThumbAdapter = new PictureThumbAdapter(
                        0,
                        null,
                        context,
                        data.imgRelates,
                        140);
                viewHolder.gv_thumb.setAdapter(pictureThumbAdapter);
            }else{
                PictureThumbAdapter pictureThumbAdapter = new PictureThumbAdapter(
                        0,
                        null,
                        context,
                        data.loadDbImgRelates(context),
                        0);
                viewHolder.gv_thumb.setAdapter(pictureThumbAdapter);
            }


            // The listener is set again on every bind so it reports this row's current position
            // and not one captured when the view was first used.
            viewHolder.imgv_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.itemClick(position);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the child views of one row so findViewById runs only once per inflated view.
     */
    static class ViewHolder {

        LinearLayout linear_root;
        ImageView imgv_circle;
        View view_start;
        View view_end;
        TextView tv_type;
        TextView tv_date;
        ImageView imgv_select;
        MyGridView gv_thumb;

        public ViewHolder(View view) {
            linear_root = (LinearLayout) view.findViewById(R.id.linear_root);
            imgv_circle = (ImageView) view.findViewById(R.id.imgv_circle);
            view_start = view.findViewById(R.id.view_start);
            view_end = view.findViewById(R.id.view_end);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            imgv_select = (ImageView) view.findViewById(R.id.imgv_select);
            gv_thumb = view.findViewById(R.id.gv_thumb);
        }
    }
}
