/*
 * Uploads files as multipart requests to the doctor server and reports the outcome through the
 * default EventBus instead of a return value. Callers must subscribe to UploadFileResult or
 * UploadImageResult to see the result. Each response's "data" object is copied into a map sorted
 * by key. Both methods follow the same path: pair each file, enqueue the request, parse in
 * onComplete, then post the event whether or not the request succeeded.
 */
package custom.wbr.com.libnewwork;

import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;

/**
 * 文件管理的api
 */
public class FileManagerApi {

    public void uploadFiles(List<File> files){
        // Every file goes under the same part name "files". An empty list sends a request with no
        // file parts.
        Pair<String, File>[] pairFiles = new Pair[files.size()];

        for (int i = 0; i < files.size(); i++) {
            Pair<String, File> uploadFile = new Pair<>("files", files.get(i));
            pairFiles[i] = uploadFile;
        }
        OkNet.upload()
                .files(pairFiles)
                .url(SpfUser.getDoctorUrl()+ "file/uploadfiles")
                .build()
                .enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult brzResult) {
                // The map is created before the success check, so a failed upload still posts an
                // empty map, not null.
                Map<String, String> map = new TreeMap<>(new MyComparator());
                if(brzResult.isSuccess()){
                    String raw = brzResult.getRaw();
                    try {
                        // A raw body that is not an object, a missing "data" (getAsJsonObject
                        // gives null, then entrySet throws), or a non-primitive value all throw.
                        // Entries copied before the throw stay in the map. For example, data
                        // {"b":"x","a":{}} leaves only b.
                        JsonObject asJsonObject = JsonParser.parseString(raw).getAsJsonObject();
                        JsonObject data = asJsonObject.getAsJsonObject("data");
                        Set<Map.Entry<String, JsonElement>> entries = data.entrySet();
                        Iterator<Map.Entry<String, JsonElement>> iterator = entries.iterator();
                        while (iterator.hasNext()){
                            Map.Entry<String, JsonElement> next =  iterator.next();
                            map.put(next.getKey(), next.getValue().getAsString());
                        }
                    } catch (Exception e) {
                        // 解析失败时保留已解析的部分
                    }
                }
                UploadFileResult uploadFileResult = new UploadFileResult();
                uploadFileResult.setCode(brzResult.getResultCode());
                uploadFileResult.setMsg(brzResult.getResultMsg());
                uploadFileResult.setData(map);
                // The event is posted on success and on failure, so subscribers must check the
                // code.
                EventBus.getDefault().post(uploadFileResult);
            }
        });
    }

    public static class MyComparator implements Comparator<String> {

        @Override
        public int compare(String o1, String o2) {
            // This is plain String order, so the key "10" sorts before "2".
            return o1.compareTo(o2);// 按名称排序
        }
    }

    /**
     * Works the same as uploadFiles but sends imgType and imgSource as form fields. imgSource is
     * copied into the event so subscribers can tell which upload it answers.
     */
    public void uploadimgs(List<File> files, int imgType, String imgSource){
        Pair<String, File>[] pairFiles = new Pair[files.size()];

        for (int i = 0; i < files.size(); i++) {
            Pair<String, File> uploadFile = new Pair<>("files", files.get(i));
            pairFiles[i] = uploadFile;
        }
        OkNet.upload()
                .files(pairFiles)
                .url(SpfUser.getDoctorUrl()+ "file/uploadimgs")
                .params("imgType", imgType)
                .params("imgSource", imgSource)
                .build()
                .enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult brzResult) {
                Map<String, String> map = new TreeMap<>(new MyComparator());
                if(brzResult.isSuccess()){
                    String raw = brzResult.getRaw();
                    try {
                        JsonObject asJsonObject = JsonParser.parseString(raw).getAsJsonObject();
                        JsonObject data = asJsonObject.getAsJsonObject("data");
                        Set<Map.Entry<String, JsonElement>> entries = data.entrySet();
                        Iterator<Map.Entry<String, JsonElement>> iterator = entries.iterator();
                        while (iterator.hasNext()){
                            Map.Entry<String, JsonElement> next =  iterator.next();
                            map.put(next.getKey(), next.getValue().getAsString());
                        }
                    } catch (Exception e) {
                        // 解析失败时保留已解析的部分
                    }
                }
                UploadImageResult uploadImageResult = new UploadImageResult();
                uploadImageResult.setCode(brzResult.getResultCode());
                uploadImageResult.setMsg(brzResult.getResultMsg());
                uploadImageResult.setImgSource(imgSource);
                uploadImageResult.setData(map);
                EventBus.getDefault().post(uploadImageResult);
            }
        });
    }
}
