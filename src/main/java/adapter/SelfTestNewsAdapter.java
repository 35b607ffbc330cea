/*
 * Binds each BrzDbNews to a row whose layout the caller chooses. The title field fills item_title
 * and getDesc() fills item_desc, so any layout passed in must contain both ids.
 */
package adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.funclibselftesting.R;
import custom.wbr.com.libdb.BrzDbNews;

public class SelfTestNewsAdapter extends BaseQuickAdapter<BrzDbNews, BaseViewHolder> {
    public SelfTestNewsAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrzDbNews item) {
        helper.setText(R.id.item_title, item.title)
                .setText(R.id.item_desc, item.getDesc());
    }
}
