/*
 * Turns each COPD assessment record into a history row: the creation time, the grade wrapped as
 * GOLD…级, and the risk group from getErsRisks with 组 appended.
 */
package adapter;

import android.content.Context;

import custom.wbr.com.libdb.DBCOPD;

import java.util.List;

/**
 * COPD 综合评估历史: 测试时间, GOLD 分级和分组.
 */
public class ZiCeHistoryCopdAdapter extends ZiCeHistoryAdapter<DBCOPD> {

    public ZiCeHistoryCopdAdapter(Context context, List<DBCOPD> list) {
        super(context, list);
    }

    @Override
    protected String time(DBCOPD item) {
        return item.getCreateTime();
    }

    @Override
    protected String result(DBCOPD item) {
        return "GOLD" + item.getGolds() + "级";
    }

    @Override
    protected String desc(DBCOPD item) {
        return item.getErsRisks() + "组";
    }
}
