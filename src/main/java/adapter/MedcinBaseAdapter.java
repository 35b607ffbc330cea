/*
 * Shows the medicine list of a picker Activity. Each row has the name, the spec, an optional
 * collection mark and an add or bind button. A tap on the button sets the Activity's result to the
 * chosen medicine and finishes it. Rows whose validFlag is false get a greyed, disabled button
 * with no listener. The flags set through the setters change what getView draws or what the result
 * carries. Only setCollectShow refreshes the list itself.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.libcommonview.widget.likebutton.LikeButton;
import custom.wbr.com.libdb.DBMedcin;

import java.util.List;

/**
 * 旧版药品库（MedcinBaseActivity）的列表：药品名、规格、收藏标记和"添加/绑定"按钮（type 4 为绑定）。
 * 按钮把选中的药品交回打开药品库的页面（medId、medName），已有计划或已绑定的药品（validFlag 为 false）不能再选。
 */
public class MedcinBaseAdapter extends BaseAdapter {

    /**
     * Used for inflating rows, loading drawables, and setting the result and finishing when a
     * button is tapped.
     */
    private final Activity activity;
    private final List<DBMedcin> lst_medcin;
    /**
     * Fixed at construction; 4 switches the button labels to the bind wording, and any other value
     * uses the add wording.
     */
    private final int type;
    // 当前是"我的收藏"页签
    private boolean collect;
    // 是否显示收藏标记
    private boolean collectShow;
    // 1: 选急救用药，随结果带回
    private int urgentType;

    public MedcinBaseAdapter(Activity activity, List<DBMedcin> lst_medcin, int type) {
        this.activity = activity;
        this.lst_medcin = lst_medcin;
        this.type = type;
    }

    public boolean isCollect() {
        return collect;
    }

    /**
     * Only stores the flag and does not refresh the list; it is read back through isCollect.
     */
    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    /**
     * The only setter here that calls notifyDataSetChanged, so visible rows redraw at once.
     */
    public void setCollectShow(boolean collectShow) {
        this.collectShow = collectShow;
        notifyDataSetChanged();
    }

    /**
     * The click lambda reads this field when the tap happens, so a change takes effect on the next
     * tap without a refresh.
     */
    public void setUrgentType(int urgentType) {
        this.urgentType = urgentType;
    }

    @Override
    public int getCount() {
        return lst_medcin.size();
    }

    @Override
    public Object getItem(int position) {
        return lst_medcin.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_med_factory, parent, false);
        }
        DBMedcin medcin = lst_medcin.get(position);
        ((TextView) convertView.findViewById(R.id.tv_medName)).setText(medcin.getMedName());
        ((TextView) convertView.findViewById(R.id.tv_medGuiGe)).setText("规格:" + (medcin.medSpec == null ? "" : medcin.medSpec));

        // 收藏标记只用来显示，点它不改收藏
        LikeButton likeButton = convertView.findViewById(R.id.image_collection);
        likeButton.setVisibility(collectShow ? View.VISIBLE : View.INVISIBLE);
        likeButton.setLiked(medcin.collection);
        // Not clickable, so a tap on the mark cannot change its liked state.
        likeButton.setClickable(false);

        Button btn_add = convertView.findViewById(R.id.btn_add);
        // 行里的按钮不抢焦点，整行点击仍然打开说明页
        btn_add.setFocusable(false);
        // validFlag decides the label, the background, the listener and the enabled state
        // together.
        if (medcin.validFlag) {
            btn_add.setText(type == 4 ? "绑定" : "添加");
            btn_add.setBackground(ContextCompat.getDrawable(activity, R.drawable.ui_shape_5b8cff_5));
            btn_add.setOnClickListener(v -> {
                Intent data = new Intent();
                data.putExtra("medId", medcin.getMedId());
                data.putExtra("medName", medcin.getMedName());
                data.putExtra("urgent", urgentType);
                // The result is set before finish so the opening page receives RESULT_OK with
                // medId, medName and urgent.
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            });
        } else {
            btn_add.setText(type == 4 ? "已绑定" : "已添加");
            btn_add.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_rectangle_153153153_5));
            // Cleared so a recycled row does not keep a previous medicine's listener.
            btn_add.setOnClickListener(null);
        }
        // Enabled state follows validFlag on every bind, matching the listener branch above.
        btn_add.setEnabled(medcin.validFlag);
        return convertView;
    }
}
