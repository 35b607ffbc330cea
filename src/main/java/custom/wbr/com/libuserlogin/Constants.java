/*
 * Result codes that the login screen compares against the codes in login, profile and
 * verification-code responses.
 */
package custom.wbr.com.libuserlogin;

public interface Constants {
    public final static int Error = -1;
    public final static int Success = 1;
    public final static int VCODE_TYPE_UNLOGIN =2;
    public final static int EXITCODE = 2;
}
