/*
 * Binds each SysMsgBean to an item_system_msg_list row. The icon is chosen by msgType. The row
 * shows the title and description and the creation time, reformatted for display. A red dot marks
 * messages whose lookFlag is false.
 */
package adapter;

import android.widget.ImageView;

import bean.SysMsgBean;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import wbr.com.libbase.TimeUtils;

public class SystemMsgAdapter extends BaseQuickAdapter<SysMsgBean, BaseViewHolder> {


    public SystemMsgAdapter() {
        super(R.layout.item_system_msg_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, SysMsgBean item) {
        ImageView itemImage = helper.getView(R.id.item_image);

        // 按消息类型选择图标
        switch (item.msgType) {
            case 40:
                itemImage.setImageResource(wbr.com.libbase.R.drawable.s_s_102_200074);
                break;
            case 50:
                itemImage.setImageResource(wbr.com.libbase.R.drawable.s_s_102_200076);
                break;
            case 60:
                itemImage.setImageResource(wbr.com.libbase.R.drawable.s_s_102_200089);
                break;
            case 70:
                itemImage.setImageResource(wbr.com.libbase.R.drawable.s_s_102_200090);
                break;
            // Any msgType other than 40, 50, 60 or 70 gets this default icon.
            default:
                itemImage.setImageResource(wbr.com.libbase.R.drawable.s_s_72_200072);
                break;
        }
        // createTime is parsed with this exact pattern into a stamp, which parseSpaceDetailedTime
        // then turns into display text.
        long createTimeStamp = TimeUtils.time2Stamp(item.createTime, "yyyy-MM-dd HH:mm:ss");
        helper.setText(R.id.item_name, item.title)
                .setText(R.id.item_desc, item.description)
                .setText(R.id.item_time, TimeUtils.parseSpaceDetailedTime(createTimeStamp))
                .setGone(R.id.v_red_dot, item.lookFlag);   //已查看则隐藏红点
    }
}
