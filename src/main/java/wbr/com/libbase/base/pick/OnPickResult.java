/*
 * Callback for a picker: either a list of result strings or a cancel notice.
 */
package wbr.com.libbase.base.pick;

import java.util.List;

public interface OnPickResult {
    void onResult(List<String> result);

    void onCancel();
}
