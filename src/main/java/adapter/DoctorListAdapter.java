/*
 * Binds a list of doctor records to the rows of a BaseAdapter-backed list, filling each row with a
 * photo, name, title, hospital and office, specialty, rating and consulting hours, plus three
 * controls. The follow, consult and collect controls only set their own enabled state and look.
 * Their actions go, with the row position, to the MytjListener given to the constructor. Tapping
 * the row itself opens NewDoctorInfoActivity, so the Context must be an Activity. The list is held
 * by reference, so addLast and getList act on the caller's own list.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bean.DoctorBean;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.NewDoctorInfoActivity;

import custom.wbr.com.libcommonview.widget.likebutton.LikeButton;
import custom.wbr.com.libcommonview.widget.likebutton.OnLikeListener;

import java.util.Date;
import java.util.List;

import utils.CommonUtils;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.ToastUtils;

public class DoctorListAdapter extends BaseAdapter {

    private final int pos;
    private final Context context;
    /**
     * Backing list shared with the caller; getCount, getItem and getView all read it directly, so
     * changes made through addLast or getList appear once notifyDataSetChanged is called.
     */
    private final List<DoctorBean.DoctorListBean> list;

    public DoctorListAdapter(Context context, List<DoctorBean.DoctorListBean> list,
                             MytjListener listener) {
        pos = 0;
        this.context = context;
        this.list = list;

        this.listener = listener;
    }
    /**
     * 底层添加
     */
    public void addLast(List<DoctorBean.DoctorListBean> lastList) {
        // Appends in place without notifying observers; the list view keeps the old row count
        // until notifyDataSetChanged runs.
        list.addAll(lastList);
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
        // Ids are row positions, not doctor ids.
        return i;
    }

    @Override
    public View getView(int pos, View v, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A recycled row reuses its tagged ViewHolder; only a fresh row is inflated and has its
        // children looked up.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_doctor_item, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder =  (ViewHolder) v.getTag();
        }
        final DoctorBean.DoctorListBean doctorListBean = list.get(pos);
        // Final copies let the listeners below capture this row's bean and position. Every
        // listener is reassigned on each bind, so a recycled view never keeps the handlers of its
        // previous row.
        final int position = pos;
        // The photo loads through the shared image loader with a doctor placeholder, and its url
        // is passed through SpfUser.getRealUrl before loading.
        LoaderFactory.getInstance().getImage().displayImage(doctorListBean.getDocImgStr(), holder.circleImageView,
                wbr.com.libbase.R.drawable.doctor,url-> SpfUser.getRealUrl(url));
        holder.tv_docName.setText(doctorListBean.getDocName());
        holder.tv_level.setText(doctorListBean.getProTitle());
        holder.tv_pos.setText(doctorListBean.getHosName()+"  "+doctorListBean.getDocOffName());
        holder.tv_zhuanzhi.setText(doctorListBean.getDocAdept());
        holder.tv_xingxing.setText(doctorListBean.getFeedbace()+"%好评");
        holder.tv_week.setText("坐诊时间:"+doctorListBean.getConsultSet().getConTime());
        holder.img_collect.setLiked(doctorListBean.isCollectFlag());

        // Today's weekday text is computed once per bind and captured by the consult click
        // handler, so a click compares against the day on which the row was last bound, not the
        // day of the click.
        String curWeek = CommonUtils.getWeekOfDate(new Date());
        /*
         * 跟随按钮初始化
         */
        if((doctorListBean.getApplyStatus()+"").equals(context.getResources().getString(wbr.com.libbase.R.string.follow_list_applyStatus_applying))){
            holder.btn_follow.setBackground(context.getResources().getDrawable(wbr.com.libbase.R.drawable.shape_ffa763_5));
            holder.btn_follow.setText("申请中");
            holder.btn_follow.setEnabled(false);
        } else if((doctorListBean.getApplyStatus()+"").equals(context.getResources().getString(wbr.com.libbase.R.string.follow_list_applyStatus_agree))){
            holder.btn_follow.setBackground(context.getResources().getDrawable(wbr.com.libbase.R.drawable.shape_c5c5c5_5));
            holder.btn_follow.setText("已跟随");
            holder.btn_follow.setEnabled(false);
        } else {
            holder.btn_follow.setText("跟随");
            // Outside the two apply states, the button is enabled and highlighted only when
            // followStatus equals the follow-on integer resource; otherwise it is grey and
            // disabled.
            if(doctorListBean.getFollowStatus() == context.getResources().getInteger(wbr.com.libbase.R.integer.doctor_followStatus_on)) {
                holder.btn_follow.setEnabled(true);
                holder.btn_follow.setBackground(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_shape_5b8cff_5));
            } else {
                holder.btn_follow.setEnabled(false);
                holder.btn_follow.setBackground(context.getResources().getDrawable(wbr.com.libbase.R.drawable.shape_c5c5c5_5));
            }
        }
        /*
         * 问诊金额的显示
         */
        if((doctorListBean.getConsultSet().getConCost()+"").equals("0.0")){
            holder.btn_wenzhen.setText("未开放");
            holder.btn_wenzhen.setEnabled(false);
            holder.btn_wenzhen.setBackground(context.getResources().getDrawable(wbr.com.libbase.R.drawable.shape_c5c5c5_5));
        } else {
            holder.btn_wenzhen.setEnabled(true);
            holder.btn_wenzhen.setBackground(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_shape_5b8cff_5));

            holder.btn_wenzhen.setText(doctorListBean.getConsultSet().getConCost()+"元/次");
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(NewDoctorInfoActivity
                        .jumpIntent((Activity)context,doctorListBean.getDocId(),doctorListBean.getApplyStatus()));
            }
        });


        /*
         * 问诊按钮初始化
         */
        if(doctorListBean.getConsultStatus()!=1){
            holder.btn_wenzhen.setBackground(context.getResources().getDrawable(wbr.com.libbase.R.drawable.shape_c5c5c5_5));
            holder.btn_wenzhen.setEnabled(false);

        } else {
            holder.btn_wenzhen.setBackground(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_shape_5b8cff_5));
            holder.btn_wenzhen.setEnabled(true);

            if(doctorListBean.getConsultSet().getConTime().contains("每天")){
                holder.btn_wenzhen.setBackground(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_shape_5b8cff_5));
                holder.btn_wenzhen.setEnabled(true);
            } else if(doctorListBean.getConsultSet().getConTime().contains(curWeek)) {
                holder.btn_wenzhen.setBackground(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_shape_5b8cff_5));
                holder.btn_wenzhen.setEnabled(true);
            } else {
                holder.btn_wenzhen.setBackground(context.getResources().getDrawable(wbr.com.libbase.R.drawable.shape_c5c5c5_5));
                holder.btn_wenzhen.setEnabled(false);
            }

        }

       holder.btn_wenzhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A doctor whose id equals the signed-in user's id cannot be consulted by that
                // user; a toast is shown and the listener is not called.
                if (doctorListBean.getDocId() == SpfUser.getInstance().getCurrUserId()){
                    ToastUtils.showToast(context,"不可以向自己问诊");
                    return;
                }
                // Both accepted cases pass the same row position and consult count; if conTime
                // holds neither 每天 nor today's weekday text, only a toast is shown.
                if(doctorListBean.getConsultSet().getConTime().contains("每天")){
                    listener.consultCount(position,doctorListBean.getConsultSet().getConCount());
                } else if(doctorListBean.getConsultSet().getConTime().contains(curWeek)){
                    listener.consultCount(position,doctorListBean.getConsultSet().getConCount());
                } else {
                    ToastUtils.showToast(context,"当前不是医生坐诊时间");
                }

            }
        });

       // Liking and unliking are forwarded by position only; the like state itself was set from
       // collectFlag during the bind above.
       holder.img_collect.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {

                listener.addCollect(position);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                listener.cancelCollect(position);
            }
        });
       //跟随
        holder.btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An apply status of 10 or 20 makes a click do nothing; any other status asks the
                // listener to apply for following, with the doctor id and row position.
                if ( doctorListBean.getApplyStatus() == 10 || doctorListBean.getApplyStatus() == 20){

                }else {
                    listener.followApply(doctorListBean.getDocId(),position);
                }


            }
        });
        return v;
    }

    /**
     * Holds the child views of one inflated row, so findViewById runs once per row view and not on
     * every bind.
     */
    static class ViewHolder {
        private final ImageView circleImageView;
        private final TextView tv_docName;
        private final TextView tv_level;
        private final TextView tv_pos;
        private final TextView tv_zhuanzhi;
        private final TextView tv_xingxing;
        private final TextView tv_week;
        private final LikeButton img_collect;
        private final Button btn_follow;
        private final Button btn_wenzhen;

        public ViewHolder(View v) {
            circleImageView = v.findViewById(R.id.circleImageView);
            tv_docName = v.findViewById(R.id.tv_docName);
            tv_level = v.findViewById(R.id.tv_level);
            tv_pos = v.findViewById(R.id.tv_pos);
            tv_zhuanzhi = v.findViewById(R.id.tv_zhuanzhi);
            tv_xingxing = v.findViewById(R.id.tv_xingxing);
            tv_week = v.findViewById(R.id.tv_week);
            img_collect = v.findViewById(R.id.star_button);
            btn_follow = v.findViewById(R.id.btn_follow);
            btn_wenzhen = v.findViewById(R.id.btn_wenzhen);

        }
    }
    public List<DoctorBean.DoctorListBean> getList() {
        return list;
    }

    /**
     * Receives every user action from the rows. It is called without a null check, so it must be
     * non-null before any control is tapped.
     */
    public MytjListener listener;
    public interface MytjListener{

        //条目问诊
        void consultCount(int pos, int count);

        //收藏
        void addCollect(int pos);
        void cancelCollect(int pos);

        //跟随
        void followApply(long docId, int pos);
    }
}
