/*
 * Carries one Class reference, given at construction, in a public, mutable field.
 */
package custom.wbr.com.libdb;

public class BrzDbRefresh {
    public Class<?> aClass;

    public BrzDbRefresh(Class<?> aClass) {
        this.aClass = aClass;
    }
}
