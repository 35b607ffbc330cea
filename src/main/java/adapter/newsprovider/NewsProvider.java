/*
 * Item view type codes for the news list; each provider's getItemViewType returns one of them to
 * claim its items.
 */
package adapter.newsprovider;

public interface NewsProvider {
    //默认
    int TypeDefault = 0;
    //纯文字-->视频-->文字-->视频（右图左文）-->文字-->视频（左图右文）-->文字
    int Type10 = 10;
    //左图右文-->纯图-->左图右文-->纯图
    int Type21 = 21;
    int Type22 = 22;
    //三图网格
    int Type30 = 30;
    //竖版视频
    int Type40 = 40;
    //左文右图
    int Type50 = 50;
    int Type61 = 61;
    int Type62 = 62;
}
