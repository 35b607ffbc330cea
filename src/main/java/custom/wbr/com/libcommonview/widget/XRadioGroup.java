/*
 * Keeps at most one RadioButton checked across the whole subtree of a vertical LinearLayout, not
 * just its direct children. A hierarchy-change watcher attaches each added child, recursing into
 * nested groups: it gives buttons an id and installs one shared change listener. It also detaches
 * removed children. User clicks reach mChildListener, which records the new id through
 * setCheckedId. Code calls go through check, which toggles buttons by id with
 * mProtectFromCheckedChange raised so the shared listener ignores those changes. The group
 * listener fires only when the recorded id really changes.
 */
package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：和 RadioGroup 一样保证组内只有一个 RadioButton 选中，但 RadioButton 可以嵌套在
 * 子布局里（RadioGroup 只管直接子 View）。
 * <p>
 * 组内 RadioButton 的 OnCheckedChangeListener 由本控件占用。
 */
public class XRadioGroup extends LinearLayout {

    /**
     * 选中项变化回调，checkedId 为 -1 表示清空了选择。
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(XRadioGroup group, int checkedId);
    }

    /**
     * Id of the checked button, or View.NO_ID (-1) when none; attach, detach, check and the child
     * listener all read and update this one value.
     */
    private int mCheckedId = View.NO_ID;
    /**
     * Raised only inside setButtonChecked, so the setChecked calls made there do not re-enter
     * mChildListener and recurse into setCheckedId.
     */
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * Shared by every attached button. Example: with 5 checked, clicking 7 checks 7 first, then
     * setCheckedId unchecks 5 under the guard, stores 7 and calls the group listener with 7.
     */
    private final CompoundButton.OnCheckedChangeListener mChildListener = (buttonView, isChecked) -> {
        if (mProtectFromCheckedChange) return;
        if (isChecked) {
            setCheckedId(buttonView.getId());
        } else if (buttonView.getId() == mCheckedId) {
            // RadioButton 不能被点成未选中，只有代码 setChecked(false) 会走到这里
            setCheckedId(View.NO_ID);
        }
    };

    public XRadioGroup(Context context) {
        this(context, null);
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Installed through super so the watcher sits on LinearLayout itself; buttons inflated
        // from XML are attached as each child is added, before onFinishInflate runs.
        super.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                attach(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                detach(child);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 布局里预先 checked 的按钮
        if (mCheckedId != View.NO_ID) {
            // attach only recorded the id of a pre-checked button; this re-applies its checked
            // state under the guard, so no callback fires. If several were checked in XML, attach
            // already kept only the last one added.
            setButtonChecked(mCheckedId, true);
        }
    }

    /**
     * 把 view（及其子孙）中的 RadioButton 纳入本组。
     */
    private void attach(View view) {
        // A RadioButton is handled directly; any other ViewGroup is walked so buttons nested at
        // any depth join the group.
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // The group tracks and finds buttons by id, so a button without one gets a generated
            // id before it is tracked.
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(mChildListener);
            if (button.isChecked()) {
                // 新加入的已选按钮成为选中项，原选中项取消
                if (mCheckedId != View.NO_ID && mCheckedId != button.getId()) {
                    // The previously checked button is unchecked under the guard. mCheckedId is
                    // then set directly, so joining the group never notifies the group listener.
                    setButtonChecked(mCheckedId, false);
                }
                mCheckedId = button.getId();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Only the children already inside the added group at this moment are walked.
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }

    /**
     * Releases buttons in a removed subtree. If the checked one leaves, the group forgets it
     * without notifying the listener.
     */
    private void detach(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(null);
            if (view.getId() == mCheckedId) {
                mCheckedId = View.NO_ID;
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                detach(group.getChildAt(i));
            }
        }
    }

    /**
     * 选中 id 对应的 RadioButton；传 -1 等同 clearCheck()。
     */
    public void check(int id) {
        // Re-checking the current id does nothing. NO_ID always passes, so clearCheck with nothing
        // checked reaches setCheckedId, which then does not notify because old equals id.
        if (id != View.NO_ID && id == mCheckedId) {
            return;
        }
        // Both toggles run under the guard, so the child listener stays quiet and setCheckedId
        // below is the only place that notifies.
        if (mCheckedId != View.NO_ID) {
            setButtonChecked(mCheckedId, false);
        }
        if (id != View.NO_ID) {
            setButtonChecked(id, true);
        }
        setCheckedId(id);
    }

    public void clearCheck() {
        check(View.NO_ID);
    }

    /**
     * @return 选中的 RadioButton id，没有选中时为 -1
     */
    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * On the click path only the new button has changed, so the old one is unchecked here. The id
     * is stored before the callback, so the listener sees the new getCheckedRadioButtonId().
     */
    private void setCheckedId(int id) {
        int old = mCheckedId;
        if (old != View.NO_ID && old != id) {
            setButtonChecked(old, false);
        }
        mCheckedId = id;
        if (old != id && mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void setButtonChecked(int id, boolean checked) {
        // findViewById searches the whole subtree, so nested buttons are found; an id that is not
        // a RadioButton here is ignored.
        View view = findViewById(id);
        if (view instanceof RadioButton) {
            mProtectFromCheckedChange = true;
            ((RadioButton) view).setChecked(checked);
            mProtectFromCheckedChange = false;
        }
    }
}
