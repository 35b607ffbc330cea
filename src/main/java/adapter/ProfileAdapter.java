/*
 * Binds Profile entries to rows that each show an icon resource and a label, through the quick
 * adapter's convert hook.
 */
package adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class ProfileAdapter extends BaseQuickAdapter<ProfileAdapter.Profile, BaseViewHolder> {

    public ProfileAdapter() {
        super(R.layout.item_profile);
    }

    @Override
    protected void convert(BaseViewHolder helper, Profile item) {
        ImageView ivIcon = helper.getView(R.id.iv_icon);
        TextView tvName = helper.getView(R.id.tv_name);
        ivIcon.setImageResource(item.icon);
        tvName.setText(item.text);

    }

    /**
     * icon is a drawable resource id handed to setImageResource, and text is shown as it is.
     */
    public static class Profile{
        public int icon;
        public String text;
        public Profile(int icon,String text){
            this.icon = icon;
            this.text = text;
        }
    }
}
