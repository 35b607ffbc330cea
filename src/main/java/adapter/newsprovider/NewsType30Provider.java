/*
 * Binds news items with view type Type30 as a title, a pinned marker, a description and a
 * three-column image grid. Each bind resolves img1 to img3 through SpfUser.getRealUrl and hands
 * the list to a fresh nested SimpleAdapter. The inner RecyclerView gets a new grid layout manager
 * each time, but only one spacing decoration.
 */
package adapter.newsprovider;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;

import custom.wbr.com.libdb.BrzDbNews;

import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.Logger;

//三图网格
public class NewsType30Provider extends BaseItemProvider<BrzDbNews> {

    @Override
    public int getLayoutId() {
        return R.layout.item_home_news_type_30;
    }

    @Override
    public int getItemViewType() {
        return NewsProvider.Type30;
    }

    @Override
    public void convert(BaseViewHolder helper, BrzDbNews data) {
        TextView title = helper.getView(R.id.item_title);
        RecyclerView images = helper.getView(R.id.item_images);
        TextView top = helper.getView(R.id.item_top);
        TextView desc = helper.getView(R.id.item_desc);

        title.setText(data.title);
        top.setVisibility(data.topFlag ? View.VISIBLE : View.GONE);
        desc.setText(data.getDesc());
        // Always three entries in img1, img2, img3 order, whatever those fields hold.
        List<String> imgs = new ArrayList<>();
        imgs.add(SpfUser.getRealUrl(data.img1));
        imgs.add(SpfUser.getRealUrl(data.img2));
        imgs.add(SpfUser.getRealUrl(data.img3));

        // A new adapter and layout manager per bind replace the ones a recycled row still carries.
        SimpleAdapter adapter = new SimpleAdapter(R.layout.item_home_news_type_30_child, imgs);
        images.setLayoutManager(new GridLayoutManager(context, 3));
        images.setAdapter(adapter);

        // Recycled rows already carry the decoration, and adding another each bind would stack the
        // spacing.
        if (images.getItemDecorationCount() == 0) {
            // Three columns, spacing of 10, no spacing on the outer edges.
            images.addItemDecoration(new GridSpacingItemDecoration(3, 10, false));
        }
    }

    /**
     * Loads each resolved URL into one grid cell, with no placeholder or URL resolving of its own.
     */
    private static class SimpleAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public SimpleAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageView image = helper.getView(R.id.item_image);
            Logger.e(">>>", "----------------------->30" + helper.getAdapterPosition());
            LoaderFactory.getInstance().getImage().displayImage(item, image);
        }
    }

}
