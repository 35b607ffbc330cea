/*
 * Renders the news feed as a multi-type list with load-more support. The constructor registers one
 * item provider per layout, and getItemType maps each BrzDbNews to a view type from its classify
 * field. The base adapter uses that type to pick the provider that draws the row.
 */
package adapter;

import adapter.newsprovider.NewsType10Provider;
import adapter.newsprovider.NewsType21Provider;
import adapter.newsprovider.NewsType22Provider;
import adapter.newsprovider.NewsType30Provider;
import adapter.newsprovider.NewsType40Provider;
import adapter.newsprovider.NewsType50Provider;
import adapter.newsprovider.NewsType61Provider;
import adapter.newsprovider.NewsType62Provider;
import adapter.newsprovider.NewsTypeDefaultProvider;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;

import custom.wbr.com.libdb.BrzDbNews;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HomeNewsAdapter extends BaseProviderMultiAdapter<BrzDbNews> implements LoadMoreModule {

    public HomeNewsAdapter() {
        // All providers are registered before any data arrives; the base adapter matches each one
        // to rows by the item type it declares.
        addItemProvider(new NewsTypeDefaultProvider());
        addItemProvider(new NewsType10Provider());
        addItemProvider(new NewsType21Provider());
        addItemProvider(new NewsType22Provider());
        addItemProvider(new NewsType30Provider());
        addItemProvider(new NewsType40Provider());
        addItemProvider(new NewsType50Provider());
        addItemProvider(new NewsType61Provider());
        addItemProvider(new NewsType62Provider());
    }

    @Override
    protected int getItemType(@NotNull List<? extends BrzDbNews> list, int i) {
        BrzDbNews brzDbNews = list.get(i);
        if (brzDbNews.classify == 10) {
            return 10;
        } else if (brzDbNews.classify == 21) {
            return 21;
        } else if (brzDbNews.classify == 22) {
            return 22;
        } else if (brzDbNews.classify == 30) {
            return 30;
        } else if (brzDbNews.classify == 61) {
            return 61;
        }
        return 0;
    }
}
