// Stand-in for XPopup's com.lxj.xpopup.interfaces.OnConfirmListener (the popup library is not
// served by any registry). Written from the callers.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
