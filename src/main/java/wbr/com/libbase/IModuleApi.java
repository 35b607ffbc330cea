/*
 * Declares IModuleApi, an interface with no methods.
 */
package wbr.com.libbase;

public interface IModuleApi {

}
