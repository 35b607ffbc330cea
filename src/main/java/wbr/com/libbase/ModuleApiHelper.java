/*
 * Keeps two static registries keyed by an IModuleApi subinterface. One holds a single
 * implementation per key, and a later register replaces the earlier one. The other holds a growing
 * list per key. Lookups return null when a key was never registered or has been removed, and
 * unregisterAll clears a key from both registries.
 */
package wbr.com.libbase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模块接口注册,模块接口快速获取
 */
public class ModuleApiHelper {
    private static final Map<Class<? extends IModuleApi>, IModuleApi> moduleApiMap = new HashMap<>();
    private static final Map<Class<? extends IModuleApi>, List<IModuleApi>> moduleApiListMap = new HashMap<>();

    /**
     * 添加public模块api
     */
    public static void register(Class<? extends IModuleApi> clazz, IModuleApi moduleApi) {
        // A null class or implementation is ignored, so the single map never holds a null key or
        // value.
        if (moduleApi != null && clazz != null) {
            moduleApiMap.put(clazz, moduleApi);
        }
    }

    /**
     * 移除public模块api
     */
    public static void unregister(Class<? extends IModuleApi> clazz) {
        if (moduleApiMap.containsKey(clazz)) {
            moduleApiMap.remove(clazz);
        }
    }

    /**
     * 添加registerAll模块api
     */
    public static void register2List(Class<? extends IModuleApi> clazz, IModuleApi moduleApi) {
        // Appends without checking for duplicates, so registering the same object twice puts it in
        // the list twice.
        if (moduleApi != null && clazz != null) {
            if (moduleApiListMap.containsKey(clazz)) {
                moduleApiListMap.get(clazz).add(moduleApi);
            } else {
                List<IModuleApi> apis = new ArrayList<>();
                apis.add(moduleApi);
                moduleApiListMap.put(clazz, apis);
            }
        }
    }

    /**
     * 移除registerAll模块api
     */
    public static void unregister2List(Class<? extends IModuleApi> clazz) {
        if (moduleApiListMap.containsKey(clazz)) {
            moduleApiListMap.remove(clazz);
        }
    }

    /**
     * 移除register与registerAll的模块api
     */
    public static void unregisterAll(Class<? extends IModuleApi> clazz) {
        unregister(clazz);
        unregister2List(clazz);
    }

    /**
     * 获取某个模块的registerAll注册的一组列表
     */
    @SuppressWarnings("unchecked")
    public static <T extends IModuleApi> List<T> getModuleListApi(Class<T> clazz) {
        if (clazz != null && moduleApiListMap.containsKey(clazz)) {
            // Returns the stored list itself, so adding to or removing from the result changes the
            // registry.
            return (List<T>) moduleApiListMap.get(clazz);
        } else {
            return null;
        }
    }

    /**
     * 获取某个模块接口
     */
    @SuppressWarnings("unchecked")
    public static <T extends IModuleApi> T getModuleApi(Class<T> clazz) {
        if (clazz != null && moduleApiMap.containsKey(clazz)) {
            // The cast is unchecked and register never checks that the object implements clazz, so
            // a mismatched pair only fails when the caller uses the result as T.
            return (T) moduleApiMap.get(clazz);
        } else {
            return null;
        }
    }
}
