/*
 * Fallback provider for TypeDefault news items; it inflates its own layout and binds no item data,
 * so rows show the layout as defined.
 */
package adapter.newsprovider;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libdb.BrzDbNews;

public class NewsTypeDefaultProvider extends BaseItemProvider<BrzDbNews> {

    @Override
    public int getLayoutId() {
        return R.layout.item_home_news_type_default;
    }

    @Override
    public int getItemViewType() {
        return NewsProvider.TypeDefault;
    }

    @Override
    public void convert(BaseViewHolder helper, BrzDbNews data) {

    }

}
