/*
 * Binds each DoctorEntity into an item_followup row. The avatar is loaded through the shared image
 * loader, and the name, title, department and hospital are copied into text views. A follow button
 * and an unread red dot are then set up from the entity's apply status and unread count. The
 * adapter-wide followed flag hides the button on every row, so set it before the list is bound, or
 * rebind the rows after changing it.
 */
package adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bean.DoctorEntity;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.base.image.ImageOptions;
import wbr.com.libbase.utils.DpSpPxUtils;

public class FollowupAdapter extends BaseQuickAdapter<DoctorEntity, BaseViewHolder> {

    /**
     * Shared by all rows and read on each bind; setFollowed does not refresh, so a change shows
     * only on rows bound afterwards.
     */
    private boolean followed;

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public FollowupAdapter() {
        super(R.layout.item_followup);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DoctorEntity doctorEntity) {
        ImageView item_avatar = baseViewHolder.getView(R.id.item_avatar);
        TextView tv_name = baseViewHolder.getView(R.id.item_name);
        TextView tv_position = baseViewHolder.getView(R.id.item_position);
        TextView item_department = baseViewHolder.getView(R.id.item_department);
        TextView item_hospital = baseViewHolder.getView(R.id.item_hospital);
        TextView tv_apply = baseViewHolder.getView(R.id.item_apply);

        // The stored image string goes through SpfUser::getRealUrl before loading, and the doctor
        // drawable is the placeholder.
        LoaderFactory.getInstance().getImage().displayImage(doctorEntity.imgStr, item_avatar,
                ImageOptions.Builder.anImageOptions().withConvertUrl(SpfUser::getRealUrl).withPlaceHolder(wbr.com.libbase.R.drawable
                        .doctor).build());
        tv_name.getPaint().setFakeBoldText(true);
        tv_name.setText(doctorEntity.docName);
        tv_position.setText(doctorEntity.proTitle);
        item_department.setText(doctorEntity.docOffName);
        item_hospital.setText(doctorEntity.hosName);

        tv_apply.setVisibility(followed ? View.GONE : View.VISIBLE);

        // Two rounded 5 dp backgrounds are built. The normal one uses the solid colour, and the
        // pressed one uses the same colour with alpha 0x40 (64 of 255, about 25%), so #ffa763
        // becomes #40ffa763. Status 10 picks the orange pair and any other status the blue pair.
        StateListDrawable selector = new StateListDrawable();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DpSpPxUtils.dip2px(baseViewHolder.itemView.getContext(), 5f));
        gradientDrawable.setColor(doctorEntity.applyStatus == 10 ? Color.parseColor("#ffa763") : Color.parseColor
                ("#5b8cff"));

        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setCornerRadius(DpSpPxUtils.dip2px(baseViewHolder.itemView.getContext(), 5f));
        gradientDrawable2.setColor(doctorEntity.applyStatus == 10 ? Color.parseColor("#40ffa763") :
                Color.parseColor("#405b8cff"));

        // The pressed entry is added first because StateListDrawable uses the first state set that
        // matches; the unpressed entry covers every other case.
        selector.addState(new int[]{android.R.attr.state_pressed}, gradientDrawable2);
        selector.addState(new int[]{-android.R.attr.state_pressed}, gradientDrawable);
        tv_apply.setBackground(selector);
        // Status 10 shows the applying label, 20 the already-following label, and any other value
        // the plain follow label.
        if (doctorEntity.applyStatus == 10) {
            tv_apply.setText("申请中");
        } else if (doctorEntity.applyStatus == 20) {
            tv_apply.setText("已跟随");
        } else {
            tv_apply.setText("跟随");
        }

        // The dot is hidden when the unread count is zero or negative, or when this doctor is the
        // current user. Both IDs are turned into strings, so they are compared as text whatever
        // their numeric types.
        baseViewHolder.setGone(R.id.v_red_dot, doctorEntity.followUnreadCount <= 0 || TextUtils.equals("" + SpfUser
                .getInstance().getCurrUserId(), "" + doctorEntity.docId));

    }
}
