/*
 * Shows one row per symptom record, pairing the symptom's name with a toggle button whose state
 * mirrors the record's checked flag. The button's images are chosen by the symptom id. A tap on
 * the button does not change any record here: the row's position is handed to the
 * LikeButtonAnimator callback that the owner supplies. The list is held by reference and shared
 * with the caller. addLast grows that list without refreshing the view, so the caller must trigger
 * a refresh.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.libcommonview.widget.likebutton.LikeButton;
import custom.wbr.com.libdb.DBSymptom;

import java.util.List;

public class UISymptomAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Stored by reference, so changes the caller makes to this list, and appends made through
     * addLast, affect what getCount and getView see.
     */
    private final List<DBSymptom> list;
    private final LikeButtonAnimator likeButtonAnimator;

    public UISymptomAdapter(Context context, List<DBSymptom> list, LikeButtonAnimator likeButtonAnimator) {
        this.context = context;
        this.list = list;
        this.likeButtonAnimator = likeButtonAnimator;
    }

    /**
     * Does not call notifyDataSetChanged, so the new rows appear only after the caller refreshes
     * the adapter.
     */
    public void addLast(List<DBSymptom> list) {
        this.list.addAll(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever rows are inserted before
        // it.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows handed back by the list for reuse already carry their ViewHolder as the tag, so the
        // child views are looked up only once per inflated row.
        if (convertView == null) {
            // Inflated without a parent, so the root layout parameters declared in the item layout
            // are not applied against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_symptom, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final DBSymptom dbUserSymptom = list.get(position);
        viewHolder.tv_symptom.setText(dbUserSymptom.symptomName);
        // A new listener is attached on every bind, so a recycled row reports its current position
        // instead of the one it was first bound to.
        viewHolder.imgv_symptom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeButtonAnimator.likeButtonChange(position);
            }
        });
        // Changes the button only when its state differs from the record, which corrects a
        // recycled row still showing the previous record's state and leaves a matching one
        // untouched.
        if (viewHolder.imgv_symptom.isLiked() != dbUserSymptom.isChecked()) {
            viewHolder.imgv_symptom.setLiked(dbUserSymptom.isChecked());
        }
        // An id outside these eight cases sets no drawables, so the button keeps whatever images
        // it already had, including those from an earlier record when the row is recycled.
        switch (dbUserSymptom.symptomId) {
            case "002":
                viewHolder.imgv_symptom.setLikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_symptom_kesou_yes));
                viewHolder.imgv_symptom.setUnlikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_symptom_kesou_no));
                break;
            case "003":
                viewHolder.imgv_symptom.setLikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_symptom_ketan_yes));
                viewHolder.imgv_symptom.setUnlikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_symptom_ketan_no));
                break;
            case "004":
                viewHolder.imgv_symptom.setLikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_symptom_chuanxi_yes));
                viewHolder.imgv_symptom.setUnlikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_symptom_chuanxi_no));
                break;
            case "005":
                viewHolder.imgv_symptom.setLikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_symptom_fare_yes));
                viewHolder.imgv_symptom.setUnlikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_symptom_fare_no));
                break;
            case "006":
                viewHolder.imgv_symptom.setLikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_symptom_exin_yes));
                viewHolder.imgv_symptom.setUnlikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_symptom_exin_no));
                break;
            case "007":
                viewHolder.imgv_symptom.setLikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_symptom_xiongtong_yes));
                viewHolder.imgv_symptom.setUnlikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_symptom_xiongtong_no));
                break;
            case "001":
                viewHolder.imgv_symptom.setLikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.kexue_selected));
                viewHolder.imgv_symptom.setUnlikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.kexue_unselected));
                break;
            case "099":
                viewHolder.imgv_symptom.setLikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_symptom_wu_yes));
                viewHolder.imgv_symptom.setUnlikeDrawable(context.getResources().getDrawable(wbr.com.libbase.R.drawable.ui_symptom_wu_no));
                break;
        }
        return convertView;
    }

    /**
     * Caches the two child views of one row so getView does not repeat findViewById on each bind.
     */
    static class ViewHolder {
        private final TextView tv_symptom;
        private final LikeButton imgv_symptom;

        public ViewHolder(View view) {
            tv_symptom = ((TextView) view.findViewById(R.id.tv_symptomName));
            imgv_symptom = ((LikeButton) view.findViewById(R.id.imgv_symptom));
        }
    }

    /**
     * Implemented by the owner of the list, which receives the tapped row's position and decides
     * what toggling means for that record.
     */
    public interface LikeButtonAnimator {
        void likeButtonChange(int position);
    }
}
