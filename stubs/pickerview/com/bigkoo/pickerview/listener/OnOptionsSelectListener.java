// Stand-in for Android-PickerView's com.bigkoo.pickerview.listener.OnOptionsSelectListener (the
// picker library is not served by any registry). Written from the callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** Indexes chosen in the first, second and third column; v is the confirm button. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
