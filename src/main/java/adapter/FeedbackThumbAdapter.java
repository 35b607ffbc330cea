/*
 * Shows feedback image thumbnails in a grid and opens a full preview on tap. Each cell loads its
 * thumbnail from imgStr. A tap builds a list of full urls from every item's imgUrl and starts the
 * picture previewer at the tapped index, so the Context must be an Activity.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import bean.ImgRelatesBean;

import com.dranotra.dell.brz002.R;

import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;

public class FeedbackThumbAdapter extends BaseAdapter {

    private final Context context;
    private final List<ImgRelatesBean> list;
    private int selectedPosition = 0;



    public FeedbackThumbAdapter( Context context, List<ImgRelatesBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ImgRelatesBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the given position as the selected one and returns it unchanged.
     */
    public int getSelectedPos(int pos) {
        this.selectedPosition = pos;
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.picture_thumb_item, null);
            holder = new ViewHolder();
            view.setTag(holder);
           // The image view is looked up once, when the cell is inflated, and reached through the
           // tag afterward.
           holder.img_content = (ImageView) view.findViewById(R.id.img_content);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ImgRelatesBean thumbnail = list.get(pos);
        final int position = pos;
       holder.img_content.setScaleType(ImageView.ScaleType.CENTER_CROP);

        LoaderFactory.getInstance().getImage().displayImage(thumbnail.getImgStr(), holder.img_content,
               url-> SpfUser.getRealUrl(url));

        holder.img_content.setBackgroundColor(context.getResources().getColor(wbr.com.libbase.R.color.color_102102102));

        holder.img_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> fbimageList=new ArrayList<>();
                for(ImgRelatesBean imgBean:list){
                    // Urls that already start with "http" are kept; any other value is prefixed
                    // with SpfUser.getDoctorUrl().
                    if (imgBean.getImgUrl().startsWith("http")){
                        fbimageList.add(imgBean.getImgUrl());
                    }else {
                        fbimageList.add(SpfUser.getDoctorUrl() + imgBean.getImgUrl());
                    }

                }

                // The preview opens at this cell's position, which matches its index in
                // fbimageList because one url is added per item, in list order.
                LoaderFactory.getInstance().getPicture().startPreview((Activity)context, position, fbimageList);
            }
        });
       return view;
    }

    static class ViewHolder {
        ImageView img_content;
    }

}
