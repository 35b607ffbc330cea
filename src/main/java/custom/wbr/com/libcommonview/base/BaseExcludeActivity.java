/*
 * Abstract BaseActivity subclass that adds no members and inherits every behavior unchanged.
 */
package custom.wbr.com.libcommonview.base;

public abstract class BaseExcludeActivity extends BaseActivity {

}
