/*
 * Binds submitted follow-up form answers to rows, showing the form title and remarks, the creation
 * time reformatted to month, day and minute, and the sending doctor's name as a visible source.
 */
package adapter;

import bean.FollowFormAnswers;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import wbr.com.libbase.TimeUtils;

public class FollowFormAnswersAdapter extends BaseQuickAdapter<FollowFormAnswers, BaseViewHolder> {

    public FollowFormAnswersAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, FollowFormAnswers item) {
        helper.setText(R.id.tv_title, item.followForm.formTitle)
                .setText(R.id.tv_remark, item.followForm.remarks)
                .setText(R.id.tv_time, TimeUtils.stamp2Time(TimeUtils.time2Stamp(
                        item.createTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm"))
                .setText(R.id.tv_source, String.format("来源:%s", item.doctor.docName))
                .setGone(R.id.tv_source, false);

    }
}
