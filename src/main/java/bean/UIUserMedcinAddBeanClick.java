/*
 * Event payload with just the index of the clicked row, read through getPos.
 */
package bean;

/**
 * 用药记录列表里点了哪一行 (EventBus 事件)
 */
public class UIUserMedcinAddBeanClick {
    private int pos;

    public int getPos() {
        return pos;
    }
}
