/*
 * Wraps the list of favourites. Each CollectListBean is read-only and has getters only, for the
 * id, the type, the poster's name and avatar, and the post title.
 */
package bean;

import java.util.List;

/**
 * collect/collectlist 的 data: 收藏的帖子
 */
public class CollectListTieZi {
    /**
     * Stays null if the response had no collectList, so check it before iterating.
     */
    private List<CollectListBean> collectList;

    public List<CollectListBean> getCollectList() {
        return collectList;
    }

    /**
     * 一条收藏: collectId 是帖子 id, collectType "03" 为帖子; collectName / collectUrl 是发帖人的名字和头像,
     * postTitle 是帖子标题
     */
    public static class CollectListBean {
        /**
         * A primitive long, so it reads 0 when the field was absent.
         */
        private long collectId;
        private String collectType;
        private String collectName;
        private String collectUrl;
        private String postTitle;

        public long getCollectId() {
            return collectId;
        }

        public String getCollectType() {
            return collectType;
        }

        public String getCollectName() {
            return collectName;
        }

        public String getCollectUrl() {
            return collectUrl;
        }

        public String getPostTitle() {
            return postTitle;
        }
    }
}
