package custom.wbr.com.libcommonview.widget.statuslayout;

/**
 * StateLayout 当前显示的状态。
 */
public enum Status {
    /** 内容 */
    CONTENT,
    /** 空数据 */
    EMPTY,
    /** 加载中 */
    LOADING,
    /** 加载失败 */
    ERROR
}
