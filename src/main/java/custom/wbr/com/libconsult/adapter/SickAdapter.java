/*
 * ListView adapter that shows each illness description as a RadioButton, with the choice held in
 * pos rather than in the views. getView recycles rows and sets the checked state from pos on every
 * bind, so a reused row never keeps a stale check. After setPos, rows show the new choice only
 * when they are bound again, for example after notifyDataSetChanged.
 */
package custom.wbr.com.libconsult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.bean.SickListBean;

import java.util.List;

/**
 * 历史病情描述列表，单选；默认选中第一条（与 FragmentStateOfAnIllness 的默认值一致）
 */
public class SickAdapter extends BaseAdapter {
    private Context context;
    private List<SickListBean.DataBean.SickMsgListBean> list;
    /**
     * Index of the checked row. It is 0 by default so the first item starts checked; an index
     * outside the list checks no row.
     */
    private int pos = 0;

    public SickAdapter(Context context, List<SickListBean.DataBean.SickMsgListBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    @Override
    public int getCount() {
        // list must not be null; its size is read live, so changes show up on the next refresh.
        return list.size();
    }

    @Override
    public SickListBean.DataBean.SickMsgListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; it is not taken from the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RadioButton rbtn;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_consult_sick, parent, false);
        }
        // The button is looked up on every bind because no view holder is cached.
        rbtn = convertView.findViewById(R.id.rbtn_sick);
        rbtn.setText(list.get(position).getSickMsg());
        rbtn.setChecked(pos == position);
        return convertView;
    }
}
