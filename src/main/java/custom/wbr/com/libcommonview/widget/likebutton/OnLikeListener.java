/*
 * Callback pair for LikeButton clicks, one method per resulting state.
 */
package custom.wbr.com.libcommonview.widget.likebutton;

/**
 * LikeButton 被用户点击切换状态时回调；代码里 setLiked 不会触发。
 */
public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
