/*
 * Fills item_test_other rows from SelfTestItem. The icon field is used as a drawable resource id
 * on item_iamge, and title and desc fill item_title and item_desc.
 */
package adapter;

import android.widget.ImageView;

import bean.SelfTestItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.funclibselftesting.R;

public class SelfTestOtherAdapter extends BaseQuickAdapter<SelfTestItem, BaseViewHolder> {

    public SelfTestOtherAdapter() {
        super(R.layout.item_test_other);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelfTestItem item) {
        ((ImageView) helper.getView(R.id.item_iamge)).setImageResource(item.icon);
        helper.setText(R.id.item_title, item.title)
                .setText(R.id.item_desc, item.desc);
    }

}
