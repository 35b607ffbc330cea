/*
 * Lists FamilyModel entries in a ListView. Each row shows name, relation, a masked phone number
 * and a notification switch image. A tap on the switch reports the row position and the opposite
 * of the current notifyStatus through notifySwitch. The adapter never writes notifyStatus itself,
 * so the switch only changes once the caller updates the model and redraws the list. Rows are
 * recycled through a ViewHolder stored in the view tag.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.FamilyModel;

import com.dranotra.dell.brz002.R;

import java.util.List;

public class UIFamilyAdapter extends BaseAdapter {

    private final Context context;
    private final List<FamilyModel> list;
    private final notifySwitch notifySwitchListener;

    @SuppressWarnings("unchecked")
    public UIFamilyAdapter(Context context, List<? extends FamilyModel> list, notifySwitch notifySwitchListener) {
        this.context = context;
        // The list is kept by reference, not copied, so items added through addLast land in the
        // caller's list.
        this.list = (List<FamilyModel>) list;
        this.notifySwitchListener = notifySwitchListener;
    }

    /**
     * No notifyDataSetChanged is issued here, so new rows appear only after the list view is
     * refreshed.
     */
    public void addLast(List<FamilyModel> list) {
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
        ViewHolder holder;
        // A new view is inflated only when there is none to reuse; otherwise the holder saved in
        // its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_family, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the last row hides its divider. The else branch restores it because a recycled view
        // may have been the last row before.
        if (position == list.size() - 1) {

            holder.view_line.setVisibility(View.GONE);

        } else {

            holder.view_line.setVisibility(View.VISIBLE);

        }
        final FamilyModel familyBean = list.get(position);
        // 姓名
        holder.tv_name.setText(familyBean.realname);

        holder.tv_relationShip.setText(familyBean.relation);


        //11位手机号码中间四位用星号代替

        String phone = familyBean.telephone;

        // Only 11-character numbers are masked, keeping the first three and last four characters:
        // "12345678901" becomes "123****8901". Empty, null or other-length values are shown
        // unchanged.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {

            phone = phone.substring(0, 3) + "****" + phone.substring(7);

        }

        holder.tv_phone.setText(phone);

        // Only 0 counts as off; any other notifyStatus shows the on image.
        if (familyBean.notifyStatus == 0) {

            //关的图片
            holder.imgv_switch.setImageDrawable(convertView.getContext().getResources().getDrawable(wbr.com.libbase.R.drawable.ui_switch_off));

        } else {

            //开的图片
            holder.imgv_switch.setImageDrawable(convertView.getContext().getResources().getDrawable(wbr.com.libbase.R.drawable.ui_switch_on));

        }
        // A final copy of the holder lets the anonymous click listener reach the switch view.
        final ViewHolder viewHolder = holder;

        holder.imgv_switch.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // The listener receives true when the current status is 0 and false otherwise.
                // notifyStatus itself is left unchanged here.
                if (familyBean.notifyStatus == 0) {

                    //关的图片

                    viewHolder.imgv_switch.setImageDrawable(v.getContext().getResources().getDrawable(wbr.com.libbase.R.drawable.ui_switch_off));

                    notifySwitchListener.notifyFamily(position, true);

                } else {

                    //开的图片

                    viewHolder.imgv_switch.setImageDrawable(v.getContext().getResources().getDrawable(wbr.com.libbase.R.drawable.ui_switch_on));

                    notifySwitchListener.notifyFamily(position, false);

                }

            }

        });

        return convertView;

    }


    static class ViewHolder {
        View view_line;
        TextView tv_name;
        TextView tv_relationShip;
        TextView tv_phone;
        ImageView imgv_switch;
 
        public ViewHolder(View view) {
            view_line = view.findViewById(R.id.view_line);
            tv_name = view.findViewById(R.id.tv_name);
            tv_relationShip = view.findViewById(R.id.tv_relationShip);
            tv_phone = view.findViewById(R.id.tv_phone);
            imgv_switch = view.findViewById(R.id.imgv_switch);


        }

    }


    /**
     * Implemented by the screen that owns the family list. familyStatus is the state the user
     * asked to switch to.
     */
    public interface notifySwitch {

        void notifyFamily(int position, boolean familyStatus);

    }

}
