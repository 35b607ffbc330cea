package stubserver;

import com.google.gson.JsonObject;

/**
 * Files the app uploads to the doctor API (report and chat pictures, avatars, voice messages):
 * Req has saved them in the upload folder; the reply names each one by its path, which the app
 * keeps and later loads from the doctor API (GET /doctor/upload/...).
 */
final class FileApi {

    private FileApi() {
    }

    static void register(StubServer s) {
        s.on("D", "file/uploadimgs", FileApi::saved);
        s.on("D", "file/uploadfiles", FileApi::saved);
    }

    /** data {"0": path, "1": path, ...}: one entry per file, in the order the files were sent. */
    private static Object saved(Req r) {
        r.user();
        JsonObject data = new JsonObject();
        for (int i = 0; i < r.files.size(); i++) {
            data.addProperty(String.valueOf(i), r.files.get(i));
        }
        return data;
    }
}
