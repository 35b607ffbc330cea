/*
 * Turns each mMRC record into a history row: the creation time, the grade shown as "mMRC n级", and
 * a two-way symptom label from that grade.
 */
package adapter;

import android.content.Context;

import custom.wbr.com.libdb.DBMRC;

import java.util.List;

/**
 * mMRC 呼吸困难评估历史: 测试时间, 分级; 0~1 级为症状少, 2 级以上为症状多.
 */
public class ZiCeHistoryMrcAdapter extends ZiCeHistoryAdapter<DBMRC> {

    public ZiCeHistoryMrcAdapter(Context context, List<DBMRC> list) {
        super(context, list);
    }

    @Override
    protected String time(DBMRC item) {
        return item.getCreateTime();
    }

    @Override
    protected String result(DBMRC item) {
        return "mMRC " + item.getMmrc() + "级";
    }

    @Override
    protected String desc(DBMRC item) {
        // The threshold is inclusive: grade 1 gives 症状少, while grade 2 and every higher grade give
        // 症状多.
        return item.getMmrc() >= 2 ? "症状多" : "症状少";
    }
}
