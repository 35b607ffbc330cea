/*
 * Shows DBMedcin items in item_med_factory rows, each with a dosage-form icon, name, spec, an add
 * or bind button and a like toggle. Toggling the like writes the new collection flag into the
 * item, replaces it in the adapter, saves it matched by medId, and then notifies the optional
 * OnLikeChanged listener. The isCollect flag and the constructor's type apply to the whole adapter
 * and are read on every bind.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libcommonview.widget.EllipsizedTextView;
import custom.wbr.com.libcommonview.widget.likebutton.LikeButton;
import custom.wbr.com.libcommonview.widget.likebutton.OnLikeListener;
import custom.wbr.com.libdb.DBMedcin;

public class MedFactoryAdapter extends BaseQuickAdapter<DBMedcin, BaseViewHolder> {


    /**
     * Invoked after the item has already been updated and saved, with the new liked state.
     */
    public interface OnLikeChanged {
        void onLikeChanged(boolean isCollect, DBMedcin medcin);
    }

    /**
     * When true, the like button on every row is made INVISIBLE, which keeps its space so the row
     * layout does not shift.
     */
    private boolean isCollect = false;

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }

    private OnLikeChanged onLikeChanged;

    public void setOnLikeChanged(OnLikeChanged onLikeChanged) {
        this.onLikeChanged = onLikeChanged;
    }

    // type 4 shows "bind" labels instead of "add"
    private int type;

    public MedFactoryAdapter(int type) {
        super(R.layout.item_med_factory);
        this.type = type;
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, DBMedcin dbMedcin) {
        Context context = baseViewHolder.itemView.getContext();
        ImageView pinchImageView = baseViewHolder.getView(R.id.pinchImageView);
        EllipsizedTextView tv_medName = baseViewHolder.getView(R.id.tv_medName);
        Button btn_add = baseViewHolder.getView(R.id.btn_add);
        TextView tv_medCount = baseViewHolder.getView(R.id.tv_medGuiGe);
        LikeButton likeButton = baseViewHolder.getView(R.id.image_collection);

        if (!isCollect) {
            likeButton.setVisibility(View.VISIBLE);
        } else {
            likeButton.setVisibility(View.INVISIBLE);
        }
        likeButton.setLiked(isCollect);
        // Picks the icon from the dosage-form name; a form not listed here leaves the image view
        // as it was.
        switch (dbMedcin.getMedType()) {
            case "溶液":
                pinchImageView.setImageDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojihua_ronye));
                break;
            case "片剂":
                pinchImageView.setImageDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojihua_yaopian));
                break;
            case "胶囊":
                pinchImageView.setImageDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojihua_jiaolang));
                break;
            case "气雾剂":
                pinchImageView.setImageDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojihua_qiwuji));
                break;
            case "粉雾剂":
                pinchImageView.setImageDrawable(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.yongyaojiahua_fenwuji));
                break;
        }
        tv_medName.setText(dbMedcin.getMedName());
        // Only the two inhaler forms get the extra inline drawable after the name.
        if (dbMedcin.getMedType().equals("气雾剂") || dbMedcin.getMedType().equals("粉雾剂")) {
            tv_medName.insertDrawable(wbr.com.libbase.R.drawable.s_s_34_200097);
        }
        tv_medCount.setText("规格:" + dbMedcin.medSpec);
        // This call sets the shown like state from the item's own collection flag, replacing the
        // setLiked(isCollect) value above.
        likeButton.setLiked(dbMedcin.collection);
        // hasValidBind chooses between the done label with its background and the action label
        // with the blue background.
        if (dbMedcin.hasValidBind(context)) {
            btn_add.setBackground(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.shape_rectangle_153153153_5));
            btn_add.setText(type == 4 ? "已绑定" : "已添加");
        } else {
            btn_add.setText(type == 4 ? "绑定" : "添加");
            btn_add.setBackground(ContextCompat.getDrawable(context, wbr.com.libbase.R.drawable.ui_shape_5b8cff_5));
        }

        // A fresh listener replaces the previous one on every bind, so a recycled view always
        // reports for the item it currently shows.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                dbMedcin.collection = true;
                // getAdapterPosition is read at click time, not at bind time, so the item is
                // replaced at the row's current position even if rows moved after binding.
                setData(baseViewHolder.getAdapterPosition(), dbMedcin);
                // The condition matches the stored row by medId, so the new collection flag lands
                // on the record for this medicine.
                dbMedcin.saveOrUpdate("medId = ?", dbMedcin.getMedId() + "");
                if (onLikeChanged != null) {
                    onLikeChanged.onLikeChanged(true, dbMedcin);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                dbMedcin.collection = false;
                setData(baseViewHolder.getAdapterPosition(), dbMedcin);
                dbMedcin.saveOrUpdate("medId = ?", dbMedcin.getMedId() + "");
                if (onLikeChanged != null) {
                    onLikeChanged.onLikeChanged(false, dbMedcin);
                }
            }
        });

    }

}
