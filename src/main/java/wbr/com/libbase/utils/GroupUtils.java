/*
 * Groups list items into a sorted map by reading one field of each item through reflection.
 * getListGroup walks the list once, turns each item's field value into a text key and appends the
 * item to that key's list, so items keep their list order within a group.
 */
package wbr.com.libbase.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * 列表分组
 */
public class GroupUtils {

    /**
     * 按对象某个字段的值分组（键为 String.valueOf(字段值)），组内保持原顺序，
     * 组的顺序由 comparator 决定。字段按名字在类及父类中查找（可为私有）。
     *
     * @param list      要分组的数据
     * @param fieldName 字段名，如 "symDay"、"monitorDay"
     * @throws IllegalArgumentException 找不到该字段
     */
    public static <T> TreeMap<String, List<T>> getListGroup(List<T> list, String fieldName, Comparator<String> comparator) {
        // A null comparator gives natural string order, in which "10" sorts before "9".
        TreeMap<String, List<T>> map = new TreeMap<>(comparator);
        for (T item : list) {
            // The key is the text of the value: an int field holding 7 gives "7", and a null field
            // gives "null", so null values form their own group. A null item fails at
            // item.getClass().
            String key = String.valueOf(getFieldValue(item, fieldName));
            List<T> group = map.get(key);
            if (group == null) {
                group = new ArrayList<>();
                map.put(key, group);
            }
            group.add(item);
        }
        return map;
    }

    private static Object getFieldValue(Object item, String fieldName) {
        Class<?> cls = item.getClass();
        while (cls != null) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(item);
            } catch (NoSuchFieldException e) {
                // A field not declared on this class is looked for on the superclass, so a
                // subclass field hides a superclass field of the same name.
                cls = cls.getSuperclass();
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
        }
        throw new IllegalArgumentException("no field " + fieldName + " in " + item.getClass().getName());
    }
}
