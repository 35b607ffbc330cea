/*
 * Non-empty checks for collections and maps where a null argument simply counts as empty.
 */
package wbr.com.libbase.utils;

import java.util.Collection;
import java.util.Map;

/**
 * 集合判空
 */
public class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
