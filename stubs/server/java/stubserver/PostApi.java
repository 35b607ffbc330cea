package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the doctors' posts: the posts (seed table "post", written by the doctors: postId,
 * createId = the doctor, username, postTitle, postContent, imgRelates...), their likes (table
 * "postlike"), their reviews (table "postrev"), the users' reports (table "postreport") and the
 * posts the user keeps: collect rows of collectType "03" (collectId = postId), stored by
 * collect/addcollect in ConsultApi and listed here by collect/collectlist.
 */
final class PostApi {

    private PostApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;

        s.on("P", "post/detail", r -> {
            String userId = r.userId();
            JsonObject post = store.first("post", "postId", r.str("postId"));
            if (post == null) return StubServer.Reply.fail("帖子不存在");
            return Json.obj("parentPost", postFor(store, post, userId));
        });
        // the reviews of the post, newest first (the id comes as postId or postParent)
        s.on("P", "post/revlist", r -> {
            r.user();
            String postId = r.body.has("postParent") ? r.str("postParent") : r.str("postId");
            List<JsonObject> rows = store.select("postrev", v -> postId.equals(Store.text(v, "postId")));
            Collections.reverse(rows);
            int size = r.integer("size", 10);
            return Json.obj("revTotalPage", (rows.size() + size - 1) / size,
                    "revPostList", Store.out(Store.page(rows, r.integer("page", 0), size)));
        });
        s.on("P", "post/review", r -> {
            JsonObject user = r.user();
            JsonObject post = store.first("post", "postId", r.str("postId"));
            if (post == null) return StubServer.Reply.fail("帖子不存在");
            String content = r.str("postContent").trim();
            if (content.isEmpty()) return StubServer.Reply.fail("评论内容不能为空");
            String time = now();
            JsonObject rev = new JsonObject();
            rev.addProperty("revId", store.newId());
            rev.add("postId", post.get("postId"));
            rev.addProperty("userId", Store.text(user, "userId"));
            rev.addProperty("username", Store.text(user, Store.text(user, "realname").isEmpty() ? "username" : "realname"));
            rev.addProperty("imgStr", Store.text(user, "imgStr"));
            rev.addProperty("postContent", content);
            rev.addProperty("createTime", time);
            rev.addProperty("updateTime", time);
            store.insert("postrev", rev);
            return null;
        });
        // one like per user and post
        s.on("P", "post/like", r -> {
            String userId = r.userId();
            JsonObject post = store.first("post", "postId", r.str("postId"));
            if (post == null) return StubServer.Reply.fail("帖子不存在");
            String postId = Store.text(post, "postId");
            if (!store.select("postlike", l -> liked(l, postId, userId)).isEmpty()) {
                return StubServer.Reply.fail("您已经点过赞了");
            }
            JsonObject like = new JsonObject();
            like.add("postId", post.get("postId"));
            like.addProperty("userId", userId);
            like.addProperty("username", r.str("username"));
            like.addProperty("createTime", now());
            store.insert("postlike", like);
            return null;
        });
        s.on("P", "post/notlike", r -> {
            String userId = r.userId();
            String postId = r.str("postId");
            return store.remove("postlike", l -> liked(l, postId, userId)) ? null : StubServer.Reply.fail("您还没有点赞");
        });
        // a report: the ticked reasons (comma separated) and the text
        s.on("P", "post/report", r -> {
            JsonObject report = new JsonObject();
            report.addProperty("userId", r.userId());
            report.addProperty("reason", r.str("reason"));
            report.addProperty("content", r.str("content"));
            report.addProperty("createTime", now());
            store.insert("postreport", report);
            return null;
        });
        // the caller's collections of a type, newest first: the rows ("collectList") and, for
        // posts, the posts themselves ("postList")
        s.on("P", "collect/collectlist", r -> {
            String userId = r.userId();
            String type = r.str("collectType");
            List<JsonObject> rows = store.select("collect", c -> userId.equals(Store.text(c, "userId"))
                    && (type.isEmpty() || type.equals(Store.text(c, "collectType"))));
            Collections.reverse(rows);
            JsonArray collects = new JsonArray();
            JsonArray posts = new JsonArray();
            for (JsonObject c : Store.page(rows, r.integer("page", 0), r.integer("size", 10))) {
                JsonObject out = Store.out(c);
                JsonObject post = "03".equals(Store.text(c, "collectType"))
                        ? store.first("post", "postId", Store.text(c, "collectId")) : null;
                if (post != null) {
                    posts.add(postFor(store, post, userId));
                    // the row names the post and its author
                    out.addProperty("postTitle", Store.text(post, "postTitle"));
                    JsonObject doctor = store.first("doctor", "docId", Store.text(post, "createId"));
                    if (Store.text(out, "collectName").isEmpty()) out.addProperty("collectName", Store.text(post, "username"));
                    if (Store.text(out, "collectUrl").isEmpty() && doctor != null) {
                        out.addProperty("collectUrl", Store.text(doctor, "docImgStr"));
                    }
                }
                collects.add(out);
            }
            return Json.obj("collectList", collects, "postList", posts);
        });
    }

    /** The post as this user sees it: its counts, whether he liked it and keeps it. */
    private static JsonObject postFor(Store store, JsonObject post, String userId) {
        String postId = Store.text(post, "postId");
        JsonObject out = Store.out(post);
        out.addProperty("likeCount", store.select("postlike", l -> postId.equals(Store.text(l, "postId"))).size());
        out.addProperty("likeFlag", !store.select("postlike", l -> liked(l, postId, userId)).isEmpty());
        out.addProperty("revCount", store.select("postrev", v -> postId.equals(Store.text(v, "postId"))).size());
        out.addProperty("collectFlag", !store.select("collect", c -> userId.equals(Store.text(c, "userId"))
                && "03".equals(Store.text(c, "collectType")) && postId.equals(Store.text(c, "collectId"))).isEmpty());
        return out;
    }

    private static boolean liked(JsonObject like, String postId, String userId) {
        return postId.equals(Store.text(like, "postId")) && userId.equals(Store.text(like, "userId"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
