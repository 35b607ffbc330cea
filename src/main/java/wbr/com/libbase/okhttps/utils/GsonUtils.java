/*
 * Thin static wrappers that send all JSON serialising and parsing through one shared Gson instance
 * with default settings, plus a helper that builds the generic List type Gson needs to parse
 * arrays.
 */
package wbr.com.libbase.okhttps.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson 工具类, 全局共用一个 Gson 实例(线程安全)
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    protected GsonUtils() {
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    public static String toJson(Object src, Type typeOfSrc) {
        return GSON.toJson(src, typeOfSrc);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> clz) {
        return GSON.fromJson(json, clz);
    }

    /**
     * List<clz> 的类型, 例如 getListType(String.class) 即 List<String>
     */
    public static <T> Type getListType(Class<T> clz) {
        // A Class cannot carry a type argument, so this is needed for typed lists: fromJson(json,
        // getListType(Integer.class)) yields a List<Integer>, while List.class alone leaves Gson
        // to pick the element types itself.
        return TypeToken.getParameterized(List.class, clz).getType();
    }
}
