/*
 * Binds follow-up form questions to rows, taking the title and source from the message content.
 * The title falls back to the form theme and the source to an unknown-source label. The creation
 * time is reformatted, or shown as an unknown-time label.
 */
package adapter;

import android.text.TextUtils;

import bean.FollowForm;
import bean.FollowFormQuestions;

import com.dranotra.dell.brz002.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import wbr.com.libbase.TimeUtils;

public class FollowFormQuestionsAdapter extends BaseQuickAdapter<FollowFormQuestions, BaseViewHolder> {

    public FollowFormQuestionsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, FollowFormQuestions item) {
        FollowForm ff = item.followForm;
        // Items without a followForm bind nothing and leave the row's views as they were.
        if (ff == null) {
            return;
        }
        String title = ff.followTheme;
        String source = "来源:未知", time;
        try {
            // msgContent is "title||source"; a missing part keeps the default
            String[] strings = item.msgContent.split("\\|\\|");
            // The "||" is escaped because split takes a regex. "A||B" gives title A and source B.
            // "A" sets the title, then fails on strings[1] and keeps the default source. A null
            // msgContent throws before either is set, so the form theme stays as the title.
            title = strings[0];
            source = String.format("来源:%s", strings[1]);
        } catch (Exception ignored) {

        }
        if (TextUtils.isEmpty(item.createTime)) {
            time = "时间:未知";
        } else {
            // An unparsable createTime is caught here and shows the same unknown-time label as an
            // empty one.
            try {
                time = TimeUtils.stamp2Time(TimeUtils.time2Stamp(
                        item.createTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm");
            } catch (Exception e) {
                time = "时间:未知";
            }
        }
        helper.setText(R.id.tv_title, title)
                .setText(R.id.tv_remark, ff.remarks)
                .setText(R.id.tv_time, time)
                .setText(R.id.tv_source, source)
                .setGone(R.id.tv_source, false);

    }
}
