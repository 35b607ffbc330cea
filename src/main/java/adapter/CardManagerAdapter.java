/*
 * Binds card entries to rows showing an icon, a bold title, an optional description and a red dot
 * for unread items, with the layout chosen by the caller.
 */
package adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bean.CardEntity;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class CardManagerAdapter extends BaseQuickAdapter<CardEntity, BaseViewHolder> {

    /**
     * The row layout is passed in by the caller, so it must contain the item_image, item_title,
     * item_desc and v_red_dot views used below.
     */
    public CardManagerAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, CardEntity item) {
        ImageView mIvIcon = helper.getView(R.id.item_image);
        TextView mTvTitle = helper.getView(R.id.item_title);
        TextView mTvDesc = helper.getView(R.id.item_desc);
        mIvIcon.setImageResource(item.icon);
        mTvTitle.setText(item.title);
        // Bolds the title by setting the paint's fake-bold flag.
        mTvTitle.getPaint().setFakeBoldText(true);
        mTvDesc.setText(item.desc);
        // An empty description hides its TextView.
        if(TextUtils.isEmpty(item.desc)) {
            mTvDesc.setVisibility(View.GONE);
        }
        // The red dot is hidden when unreadCount is 0 or below. For example, a count of 3 shows
        // it.
        helper.setGone(R.id.v_red_dot, item.unreadCount <= 0);
    }

}
