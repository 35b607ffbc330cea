package custom.wbr.com.libcommonview.optionspicker;

/**
 * 选项滚轮中的一项，name 为显示的文字。
 */
public class ItemInfo {
    public String name;

    public ItemInfo(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
