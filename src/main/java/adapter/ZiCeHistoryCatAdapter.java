/*
 * Turns each CAT record into the three strings a ZiCeHistoryAdapter row shows: the creation time,
 * the score with 分 appended, and an impact label picked from four score bands.
 */
package adapter;

import android.content.Context;

import custom.wbr.com.libdb.DBCAT;

import java.util.List;

/**
 * CAT 自测历史: 测试时间, 总分和影响程度.
 */
public class ZiCeHistoryCatAdapter extends ZiCeHistoryAdapter<DBCAT> {

    public ZiCeHistoryCatAdapter(Context context, List<DBCAT> list) {
        super(context, list);
    }

    @Override
    protected String time(DBCAT item) {
        return item.getCreateTime();
    }

    @Override
    protected String result(DBCAT item) {
        return item.getCatScore() + "分";
    }

    /**
     * 与结果页的分段一致: 0~10 轻微, 11~20 中等, 21~30 严重, 31~40 非常严重
     */
    @Override
    protected String desc(DBCAT item) {
        // Bands are inclusive upper bounds checked in order. For example, 20 fails <=10 and passes
        // <=20, giving 中等影响. Any score above 30, even over 40, gets the last label, and a negative
        // score gets the first.
        int score = item.getCatScore();
        if (score <= 10) {
            return "轻微影响";
        } else if (score <= 20) {
            return "中等影响";
        } else if (score <= 30) {
            return "严重影响";
        }
        return "非常严重影响";
    }
}
