package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The doctor side's rehabilitation courses: the courses and their stages and descriptions the back
 * office publishes (seed tables course, coursecontent, coursedescription; the media under
 * data/doctor/course/), and the training results the app stores (trainresult).
 */
final class CourseApi {

    /** Fields holding media the app downloads as they are (so they go out as absolute URLs). */
    private static final String[] MEDIA = {"coverImg", "bannerUrl", "videoUrl", "videoThumbnail", "audioUrl"};

    private CourseApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        // published courses, 0-based pages; recommendFlag "1" asks for the recommended ones only
        s.on("D", "course/search", r -> {
            String recommend = r.str("recommendFlag");
            List<JsonObject> courses = bySerNum(store.select("course", c -> live(c)
                    && (recommend.isEmpty() || recommend.equals(Store.text(c, "recommendFlag")))));
            JsonArray list = new JsonArray();
            for (JsonObject c : Store.page(courses, r.integer("page", 0), r.integer("size", 10))) {
                list.add(media(s, Store.out(c)));
            }
            return Json.obj("page", r.integer("page", 0), "courseList", list);
        });
        // one course with its stages in order
        s.on("D", "course/select", r -> {
            JsonObject course = store.first("course", "id", r.str("id"));
            if (course == null || !live(course)) return StubServer.Reply.fail("课程不存在");
            JsonObject out = media(s, Store.out(course));
            JsonArray stages = new JsonArray();
            for (JsonObject stage : bySerNum(store.select("coursecontent", c -> live(c)
                    && Store.text(course, "id").equals(Store.text(c, "courseId"))))) {
                stages.add(media(s, Store.out(stage)));
            }
            out.add("courseContentList", stages);
            return out;
        });
        // descType 1: the assessment to read before training, 2: the course description
        s.on("D", "courseDescription/findByCourseId", r -> Json.obj("courseDescriptionList",
                Store.out(bySerNum(store.select("coursedescription", d -> live(d)
                        && r.str("courseId").equals(Store.text(d, "courseId"))
                        && r.str("descType").equals(Store.text(d, "descType")))))));

        // a finished session of the caller
        s.on("D", "trainResult/add", r -> {
            String userId = r.userId();
            JsonObject row = r.body.deepCopy();
            row.remove("token");
            row.addProperty("id", String.valueOf(store.newId()));
            row.addProperty("userId", userId);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            row.addProperty("createTime", now);
            row.addProperty("updateTime", now);
            row.addProperty("createDay", now.substring(0, 10));
            row.addProperty("_stamp", store.stamp());
            store.insert("trainresult", row);
            return Store.out(row);
        });
        // the caller's sessions of a course, newest first
        s.on("D", "trainResult/list", r -> {
            List<JsonObject> mine = results(store, r.userId(), r.str("courseId"));
            mine.sort(Comparator.comparingLong((JsonObject t) -> t.get("_stamp").getAsLong()).reversed());
            return Json.obj("page", r.integer("page", 0),
                    "trainResultList", Store.out(Store.page(mine, r.integer("page", 0), r.integer("size", 10))));
        });
        // how many people trained with the course
        s.on("D", "trainResult/count", r -> {
            Set<String> users = new HashSet<>();
            for (JsonObject t : store.select("trainresult", t -> r.str("courseId").equals(Store.text(t, "courseId")))) {
                users.add(Store.text(t, "userId"));
            }
            return Json.obj("count", users.size());
        });
        // how many sessions the caller did with the course
        s.on("D", "trainResult/num", r -> Json.obj("num", results(store, r.userId(), r.str("courseId")).size()));
    }

    private static List<JsonObject> results(Store store, String userId, String courseId) {
        return store.select("trainresult", t -> userId.equals(Store.text(t, "userId"))
                && courseId.equals(Store.text(t, "courseId")));
    }

    /** Media stored as a path under the doctor API (course/1/cover.png) go out as absolute URLs. */
    private static JsonObject media(StubServer s, JsonObject row) {
        for (String key : MEDIA) {
            String value = Store.text(row, key);
            if (!value.isEmpty() && !value.startsWith("http")) {
                row.addProperty(key, s.url() + "/doctor/" + value);
            }
        }
        return row;
    }

    private static boolean live(JsonObject row) {
        return !row.has("validFlag") || row.get("validFlag").getAsBoolean();
    }

    private static List<JsonObject> bySerNum(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingInt(row -> row.has("serNum") ? row.get("serNum").getAsInt() : 0));
        return sorted;
    }
}
