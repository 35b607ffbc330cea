/*
 * Yields a value on demand; BaseResult.convert takes one that supplies the target Type.
 */
package wbr.com.libbase.base.network;

public interface Supplier<T> {
    T get();
}
