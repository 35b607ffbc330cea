/*
 * Exposes the inherited static methods under this package, and the private constructor blocks
 * instances.
 */
package wbr.com.libbase.utils;

/**
 * 与 wbr.com.libbase.okhttps.utils.GsonUtils 相同, 静态方法都继承自它
 */
public class GsonUtils extends wbr.com.libbase.okhttps.utils.GsonUtils {

    private GsonUtils() {
    }
}
