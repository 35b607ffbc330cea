/*
 * Adapts a caller's list of collected posts to a list view. Each bind inflates or reuses a row and
 * fills it from the item at that position. The poster's image goes through the shared loader from
 * LoaderFactory, along with SpfUser::getRealUrl and a libbase doctor drawable.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.CollectListTieZi;

import com.dranotra.dell.brz002.R;

import java.util.List;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;

/**
 * 收藏的帖子列表：每行显示帖子标题，和发帖人的头像 (collectUrl)、名字 (collectName)，
 * 与点开后帖子详情页顶部显示的发帖人一致
 */
public class CollectListTieZiAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list itself, not a copy; after changing it the caller must call
     * notifyDataSetChanged.
     */
    private List<CollectListTieZi.CollectListBean> list;

    public CollectListTieZiAdapter(Context context, List<CollectListTieZi.CollectListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CollectListTieZi.CollectListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No view holder is kept, so each bind looks up all three views again with
            // findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collect_tiezi, parent, false);
        }
        CollectListTieZi.CollectListBean item = list.get(position);
        // The loader call and both setText calls run on every bind, so a recycled row is
        // overwritten completely and never keeps the previous post's picture or text.
        LoaderFactory.getInstance().getImage().displayImage(item.getCollectUrl(),
                (ImageView) convertView.findViewById(R.id.imgv_doctor), wbr.com.libbase.R.drawable.doctor, SpfUser::getRealUrl);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getCollectName());
        ((TextView) convertView.findViewById(R.id.tv_post_title)).setText(item.getPostTitle());
        return convertView;
    }
}
