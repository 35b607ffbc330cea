/*
 * Lists doctors from ResponseFollowBean items, each with photo, name, title, department, hospital
 * and an application status badge. getView binds one item per row through a ViewHolder that is
 * kept in the view's tag. Apply status 10, 20 or 30 picks the badge text and background, and
 * status 30 also shows the doctor's reply. setType decides for every row whether the badge is
 * shown, and addLast appends more doctors.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.ResponseFollowBean;

import com.dranotra.dell.brz002.R;

import java.util.List;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;

public class WoDoctorAdapter extends BaseAdapter {

    private final Context context;
    private final List<ResponseFollowBean> list;
    /**
     * 0 hides the status badge on every row; any other value shows it.
     */
    private int type = 0;

    public WoDoctorAdapter(Context context, List<ResponseFollowBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Adds to the same list given to the constructor and does not notify the ListView.
     */
    public void addLast(List<ResponseFollowBean> list) {
        this.list.addAll(list);
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_doctor_list, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Any exception during binding is only logged, and the row is returned filled as far as
        // binding got.
        try {
            ResponseFollowBean item = list.get(i);
            // The photo URL comes from getImgStr, with the doctor drawable as placeholder and
            // SpfUser::getRealUrl handed to the loader.
            LoaderFactory.getInstance().getImage().displayImage(
                    item.getImgStr(), holder.imgv_touxiang, wbr.com.libbase.R.drawable.doctor, SpfUser::getRealUrl);
            holder.tv_docName.setText(item.getDocName());
            holder.tv_level.setText(item.getProTitle());
            holder.tv_zhuanzhi.setText(item.getDocOffName());
            holder.tv_haopin.setText("");
            holder.tv_position.setText(item.getHosName());
            // The remark is hidden before the switch, so a recycled row shows it only when status
            // 30 turns it on again.
            holder.tv_remark.setVisibility(View.GONE);

            // 10, 20 and 30 each set their own text and background; any other status skips the
            // badge update.
            switch (item.getApplyStatus()) {
                case 10:
                    //申请中
                    holder.tv_status.setText("申请中");
                    holder.tv_status.setBackground(context.getResources().getDrawable(wbr.com.libbase.R.drawable.shape_ffa763_5));
                    break;
                case 20:
                    //已同意
                    holder.tv_status.setText("已跟随");
                    holder.tv_status.setBackground(context.getResources().getDrawable(wbr.com.libbase.R.drawable.shape_c5c5c5_5));
                    break;
                case 30:
                    //已拒绝
                    holder.tv_status.setText("已拒绝");
                    holder.tv_status.setBackground(context.getResources().getDrawable(wbr.com.libbase.R.drawable.shape_ff4934_5));
                    holder.tv_remark.setVisibility(View.VISIBLE);
                    holder.tv_remark.setText("医生回复:" + item.getRemark());
                    break;
                default:
            }

            // This check runs after the switch, so type 0 hides the badge even when a status has
            // set its text.
            if (type == 0) {
                holder.tv_status.setVisibility(View.GONE);
            } else {
                holder.tv_status.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void setType(int type) {
        this.type = type;
    }

    static class ViewHolder {
        private final ImageView imgv_touxiang;
        private final TextView tv_docName, tv_level, tv_zhuanzhi, tv_haopin, tv_position, tv_status, tv_remark;

        public ViewHolder(View view) {
            imgv_touxiang = view.findViewById(R.id.imgv_touxiang);
            tv_docName = view.findViewById(R.id.tv_docName);
            tv_level = view.findViewById(R.id.tv_level);
            tv_zhuanzhi = view.findViewById(R.id.tv_zhuanzhi);
            tv_haopin = view.findViewById(R.id.tv_xingxing);
            tv_position = view.findViewById(R.id.tv_pos);
            tv_status = view.findViewById(R.id.btn_status);
            tv_remark = view.findViewById(R.id.tv_remark);
        }
    }
}
