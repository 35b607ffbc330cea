/*
 * Implements a four-tab bottom navigation bar that inflates its layout, finds four TabViews and
 * routes their clicks, by view id, to selectTab with an index from 0 to 3. selectTab marks one tab
 * selected, clears the other three and notifies an optional listener. The shared selectedIndex
 * field is written to and read back from saved instance state, and is reapplied in
 * onAttachedToWindow so the tabs show it again. Red dots are toggled per index, separately from
 * selection.
 */
package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import custom.wbr.com.libcommonview.R;

public class AppBottomBar extends LinearLayout implements View.OnClickListener {

    private TabView mTabHome;
    private TabView mTabDaily;
    private TabView mTabService;
    private TabView mTabProfile;
    /**
     * Defaults to 0, so the first attach selects the home tab and reports 0 to the listener unless
     * a selection was set earlier.
     */
    private int selectedIndex;
    private OnTabSelectedListener selectedListener;
    public AppBottomBar(Context context) {
        this(context,null);
    }

    public AppBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AppBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public AppBottomBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Lets the child tabs draw outside this bar's bounds instead of being clipped.
        this.setClipChildren(false);
        // Inflating with this bar as root adds the layout's children to it, which is what lets the
        // findViewById calls below find the four tabs; a missing id gives null and the
        // setOnClickListener call then throws.
        View.inflate(context,R.layout.widget_app_bottom_view,this);
        mTabHome = findViewById(R.id.tab_home);
        mTabDaily  = findViewById(R.id.tab_daily);
        mTabService= findViewById(R.id.tab_service);
        mTabProfile= findViewById(R.id.tab_profile);
        mTabHome.setOnClickListener(this);
        mTabDaily.setOnClickListener(this);
        mTabService.setOnClickListener(this);
        mTabProfile.setOnClickListener(this);

    }

    /**
     * 设置或者取消小红点
     */
    public void showOrHideRedDot(int position,boolean isShow){
        // Positions other than 0 to 3 match no branch and change nothing.
        if (position==0){
            mTabHome.showOrHideDot(isShow);
        }else if (position == 1){
            mTabDaily.showOrHideDot(isShow);
        }else if (position ==2){
            mTabService.showOrHideDot(isShow);
        }else if (position ==3){
            mTabProfile.showOrHideDot(isShow);
        }
    }
    public void selectTab(int position){
        // Stored before the range check, so selectTab(5) records 5 and passes 5 to the listener
        // while every tab keeps its current state.
        selectedIndex = position;
        // the home tab hides its text while it is selected
        if (position ==0) {
            mTabHome.showOrHideText(false);
            mTabHome.setSelected(true);
            mTabDaily.setSelected(false);
            mTabService.setSelected(false);
            mTabProfile.setSelected(false);

        }else if (position ==1){
            mTabHome.showOrHideText(true);
            mTabHome.setSelected(false);
            mTabDaily.setSelected(true);
            mTabService.setSelected(false);
            mTabProfile.setSelected(false);

        }else if (position ==2){
            mTabHome.showOrHideText(true);
            mTabHome.setSelected(false);
            mTabDaily.setSelected(false);
            mTabService.setSelected(true);
            mTabProfile.setSelected(false);

        }else if (position==3){
            mTabHome.showOrHideText(true);
            mTabHome.setSelected(false);
            mTabDaily.setSelected(false);
            mTabService.setSelected(false);
            mTabProfile.setSelected(true);

        }
        // Fires on every call, including a repeat selection of the current tab and the call from
        // onAttachedToWindow.
        if (selectedListener!=null)selectedListener.onTabSelected(position);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view whose id is not one of the four tab ids are ignored.
        if (v.getId()==R.id.tab_home){
            selectTab(0);
        }else if (v.getId() ==R.id.tab_daily){
            selectTab(1);
        }else if (v.getId() ==R.id.tab_service){
            selectTab(2);
        }else if (v.getId() ==R.id.tab_profile){
            selectTab(3);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onRestoreInstanceState only sets the field, so the restored index is drawn on the tabs
        // and reported to the listener only when this runs.
        selectTab(selectedIndex);
    }

    public interface OnTabSelectedListener{
        void onTabSelected(int position);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedListener(OnTabSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Only the index is saved; dot visibility is not part of the state.
        savedState.currentPosition = selectedIndex;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast requires the state produced by onSaveInstanceState; any other Parcelable throws
        // ClassCastException.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        selectedIndex = savedState.currentPosition;
    }

    static class SavedState extends BaseSavedState {
        int currentPosition;

        public SavedState(Parcel source) {
            super(source);
            // Must read in the order writeToParcel writes: the superclass data first, then the
            // int.
            currentPosition = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel destination, int flags) {
            super.writeToParcel(destination, flags);
            destination.writeInt(currentPosition);
        }

        /**
         * Used when the state is rebuilt from a Parcel, which goes through the Parcel constructor
         * above.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
