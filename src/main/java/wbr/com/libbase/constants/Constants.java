/*
 * Response codes: 1 means success, -1 error and 2 logout.
 */
package wbr.com.libbase.constants;

/**
 * 响应码
 */

public interface Constants {
   int Success = 1;
   int Error = -1;
   int LOGOUT = 2;
}
