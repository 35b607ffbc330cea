/*
 * Contract a chat item fulfils: report its side and content type, then bind the parent row and the
 * child content views.
 */
package adapter.chat;

import java.util.List;

public interface INestedItem {
    //获取左右类型
    int getParentType();

    //获取子消息类型
    int getChildType();

    //显示左右父布局的数据
    void convertParent(BaseNestedHolder helper, List<Object> payloads);

    //显示左右父布局的数据
    void convertParent(BaseNestedHolder helper);

    //显示子布局的数据
    void convertChild(BaseNestedHolder.ChildHolder helper);
}
