/*
 * Lists feedback entries in a BaseAdapter, each with a trimmed date, a category label, its text
 * and a grid of attached thumbnails. Every row shows the signed-in user's avatar and real name
 * from SpfUser, not data from the entry. Each bind creates a new FeedbackThumbAdapter for the
 * entry's images. The backing list is the caller's own, so addLast appends to it in place, and the
 * view refreshes only after notifyDataSetChanged.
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

import bean.FeedBackBean;
import bean.ImgRelatesBean;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.libcommonview.MyGridView;

import java.util.List;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;

public class FeedbackAdapter extends BaseAdapter {
    private final Context context;
    private final List<FeedBackBean> list;

    public FeedbackAdapter(Context context, List<FeedBackBean> list) {
        this.context = context;
        this.list = list;
    }
    /**
     * 底层添加
     */
    public void addLast(List<FeedBackBean> lastList) {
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
        return i;
    }

    @Override
    public View getView(int pos, View v, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_feedback, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder =  (ViewHolder) v.getTag();
        }
        final FeedBackBean bean = list.get(pos);
        String upTime = bean.getUpdateTime();
        // Values longer than 10 characters keep only their first 10; empty, null or shorter values
        // pass through unchanged.
        if (!TextUtils.isEmpty(upTime) && upTime.length()>10){
            upTime = upTime.substring(0,10);
        }
        holder.tv_date.setText(upTime);
        // Only the codes "01" and "02" set a label; any other code sets no text, so the view keeps
        // whatever it already showed.
        if ("01".equals(bean.getSugType())){
            holder.tv_feedType.setText("功能建议");
        }
        if ("02".equals(bean.getSugType())){
            holder.tv_feedType.setText("性能问题");
        }
        LoaderFactory.getInstance().getImage()
                .displayImage(SpfUser.getInstance().getCurrUserAvatar(), holder.itemAvatar, SpfUser::getRealUrl);
        holder.itemName.setText(SpfUser.getInstance().getCurrUserRealName());
        holder.tv_content.setText(bean.getSugContent());
        List<ImgRelatesBean> fbimageList = bean.getSugSons();
        // A fresh thumbnail adapter is built on each bind, so the grid shows this entry's sugSons
        // even when the row view is recycled.
        FeedbackThumbAdapter feedbackThumbAdapter = new FeedbackThumbAdapter(context, fbimageList);
        holder.gv_thumb.setAdapter(feedbackThumbAdapter);
        feedbackThumbAdapter.notifyDataSetChanged();
        return v;
    }

    static class ViewHolder {
        private final TextView tv_date;
        private final TextView tv_feedType;
        private final TextView tv_content;
        private final MyGridView gv_thumb;
        private final ImageView itemAvatar;
        private final TextView itemName;

        public ViewHolder(View v) {
            tv_date=v.findViewById(R.id.tv_date);
            tv_feedType=v.findViewById(R.id.tv_feedType);
            tv_content=v.findViewById(R.id.tv_content);
            gv_thumb=v.findViewById(R.id.gv_thumb);
            itemAvatar =v.findViewById(R.id.item_avatar);
            itemName=v.findViewById(R.id.item_name);

        }
    }
}
