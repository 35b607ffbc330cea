// Stand-in for XPopup's com.lxj.xpopup.interfaces.OnCancelListener (the popup library is not
// served by any registry). Written from the callers.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
