/*
 * Shows medicine plans grouped into categories as one flat ListView, where the first position of
 * each category is a header that cannot be clicked and the rest are plan rows. getCount, getItem
 * and getItemViewType each map a flat position onto a category by subtracting the item counts of
 * the categories before it. Each plan row looks up the medicine name in LitePal, counts the day's
 * phone and device use records, and shows a sync button and a link to a daily detail screen. Touch
 * and focus listeners track which count box is being edited, so typed text is written back into
 * lst_medcinPlan. setMedPlan and setTime supply that list and the day that rows are bound with.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bean.MedPlanCategory;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.UseMedcinHistoryInfoEveryDayActivity;

import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbMedRecord;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.DBMedcin;

import java.util.List;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;

/**
 * 按类别分组显示用药记录的适配器。
 * Adapter:适配器：在列表容器与数据之间起纽带作用，
 * 它管理着每个组件数据的来源，并为每个Item创建Item样式,
 * 在getView()方法中来定义Item样式，保存用户选中的状态等。
 */
public class UseMedcinHistoryAdapter extends BaseAdapter implements View.OnTouchListener,
        View.OnFocusChangeListener {
    /**
     * Plans edited by mTextWatcher; an edit lands only on a plan that indexOf finds here as equal
     * to the displayed plan.
     */
    public List<BrzDbMedicinePlan> lst_medcinPlan;
    /**
     * Flat position of the count box touched last, or -1 for none; it drives refocusing in getView
     * and decides where mTextWatcher writes.
     */
    private int selectedEditTextPosition = -1;
    private LayoutInflater mInflater;
    /**
     * Day string used in the record queries and sent to the detail screen; it is set through
     * setTime.
     */
    private String time;
    /**
     * Holder of the row bound most recently; each getView call for a plan row reassigns it.
     */
    private ViewHolder viewHolder;

    private SyncBlue syncBlue;

    /**
     * Callback from the host that receives the device when a row's sync button is pressed.
     */
    public interface SyncBlue{
        void sync(BrzDbDevice device);
    }

    private List<MedPlanCategory> mListData;
    /**
     * Plan of the row being bound, overwritten on each getView call for a plan row.
     */
    private BrzDbMedicinePlan medcinPlan;
    /**
     * Values returned by getItemViewType: 0 for category headers and 1 for plan rows.
     */
    private static final int TYPE_CATEGORY_ITEM = 0;
    private static final int TYPE_ITEM = 1;


    public UseMedcinHistoryAdapter(Context context, List<MedPlanCategory> listdata, SyncBlue syncBlue){
        this.mListData = listdata;
        this.mInflater = LayoutInflater.from(context);
        this.syncBlue = syncBlue;
    }

    @Override
    public int getCount(){
        // A null category list gives 0, so the list is empty. For example, categories of 3 and 4
        // items give 7 positions.
        int count = 0;
        if (this.mListData != null) {
            //累加每个类别的条目数量
            for (MedPlanCategory categoryBean : this.mListData) {
                count += categoryBean.getItemCount();
            }
        }
        return count;
    }

    @Override
    public BrzDbMedicinePlan getItem(int position){
        if (this.mListData == null || position < 0 || position > this.getCount()) {
            return null;
        }
        // previousCount is the flat position where the current category starts. With counts 3 and
        // 4, position 5 is not below 3 in the first category, so it becomes 5 - 3 = 2 in the
        // second, and item 2 of that category is returned; a position past every category falls
        // through and returns null.
        int previousCount = 0;
        for (MedPlanCategory categoryBean : this.mListData) {
            int itemCount = categoryBean.getItemCount();
            int relativePosition = position - previousCount;
            if (relativePosition < itemCount) {
                return categoryBean.getItem(relativePosition);//相对下标落在当前类别内则返回该条目
            }
            previousCount += itemCount;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns only 0 and 1, and both are below this count, as ListView
        // requires.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        if (this.mListData == null || position < 0 || position > this.getCount()) {
            return TYPE_ITEM;
        }
        int previousCount = 0;
        for (MedPlanCategory categoryBean : this.mListData) {
            int itemCount = categoryBean.getItemCount();
            int relativePosition = position - previousCount;
            // Only a relative position of exactly 0 marks a header, because for later categories
            // the relative position turns negative. With counts 3 and 4, positions 0 and 3 are
            // headers.
            if (relativePosition == 0) {
                return TYPE_CATEGORY_ITEM;//每个类别的第一条作为类别标题
            }
            previousCount += itemCount;
        }
        return TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position){//表示此item是否可用
        return getItemViewType(position) != TYPE_CATEGORY_ITEM;//类别标题不可用
    }

    @Override
    public long getItemId(int position) {
        // The flat position is used as the row id, so ids shift when categories change.
        return position;
    }

    /**
     * Returns the list given to setMedPlan, including counts the user has typed.
     */
    public List<BrzDbMedicinePlan> getMedcinPlan(){
        return lst_medcinPlan;
    }
    @SuppressLint({"InflateParams", "SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_CATEGORY_ITEM:
                if (convertView == null) {
                    // getItemViewType keeps ListView from handing a recycled header view to a plan
                    // row, and the other way round.
                    convertView = mInflater.inflate(R.layout.item_use_med_head, null);
                }
                TextView tv = convertView.findViewById(R.id.tv_medName);
                // The remark of the item at the header position picks the label: "1" gives the
                // two-line urgent label and any other value gives the plain drug-name label.
                if (TextUtils.equals("1", getItem(position).remark)){
                    tv.setText("紧急\n用药");
                }else {
                    tv.setText("药名");
                }

                break;
            case TYPE_ITEM:
                viewHolder = null;
                if (convertView == null) {
                    convertView  = mInflater.inflate
                            (R.layout.item_use_med_content,null);
                    // A holder is created only together with a new view; a recycled view carries
                    // its holder in its tag.
                    viewHolder = new ViewHolder(convertView,position);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder)convertView.getTag();
                }

                /**
                 * 此处设置该Item中EditText的
                 * Tag值为当前Item位置值,当触摸屏幕时,
                 * 对应的EditText就能根据Tag值定位到
                 * 对应的数据集中该Item对应的数据源
                 */
                viewHolder.tv_count.setOnTouchListener(this);
                viewHolder.tv_count.setOnFocusChangeListener(this);
                viewHolder.tv_count.setTag(position);
                if (selectedEditTextPosition != -1 && position == selectedEditTextPosition) {
                    // 如果当前的Item是被选中的,则请求获取焦点
                    viewHolder.tv_count.requestFocus();
                } else {
                    // Other rows drop focus so that a recycled box does not keep the focus, and
                    // with it the text watcher, of the row it showed before.
                    viewHolder.tv_count.clearFocus();
                }
                // Puts the cursor after the box's current text.
                viewHolder.tv_count.setSelection(viewHolder.tv_count.length());
                convertView.setTag(R.id.linear_root, position);//为每个item父容器设置指定的键值对

                // 根据位置的奇偶性，加载不同的背景。
                if (position % 2 == 0) {
                    // Even positions get one shade and odd positions the other. The last row
                    // instead gets a drawable in the matching shade with rounded bottom corners,
                    // which replaces the plain colour: with 7 rows, position 6 is even and last,
                    // so it gets the 246247250 shape.
                    convertView.setBackgroundColor(convertView.getResources()
                            .getColor(wbr.com.libbase.R.color.color_246247250));
                    // 最后一个条目使用底部圆角背景
                    if (position == getCount() -1){
                        convertView.setBackground(convertView.getResources()
                                .getDrawable(
                                        wbr.com.libbase.R.drawable.shape_rectangle_bottom_left_right_246247250));
                    }
                } else {
                    convertView.setBackgroundColor(convertView.getResources()
                            .getColor(wbr.com.libbase.R.color.color_235236240));
                    if (position == getCount() -1){
                        convertView.setBackground(convertView.getResources()
                                .getDrawable(
                                        wbr.com.libbase.R.drawable.shape_rectangle_bottom_left_right_235236240));
                    }

                }
                //药名
                medcinPlan = getItem(position);
                // The name is set only when a medicine with this medId is found.
                DBMedcin medcin = DataSupport.where("medId = ?", medcinPlan.medId + "").findFirst(DBMedcin.class);
                if (medcin != null){
                    viewHolder.tv_medName.setText(medcin.getMedName());
                }

                //计划量
                if (!medcinPlan.urgentType){
                    viewHolder.tv_planCount.setText(medcinPlan.dayCount + "");
                }else {
                    viewHolder.tv_planCount.setText("0");
                }

                // Both values stay null when no medicine is found, and they are passed to the
                // detail screen as they are.
                Long medId = medcin != null ? medcin.getMedId() : null;
                final String nameStr = medcin != null ? medcin.getMedName() : null;

                //手机操作
                int countMobile = DataSupport.where("userId = ? and medId = ? and useDay = ? " + "and localStatus >= 0 and sourceType = 2", SpfUser.getInstance().getCurrUserId() + "", medcinPlan.medId + "", time).count(BrzDbMedRecord.class);
                //设备操作
                int countDevice = DataSupport.where("userId = ? and medId = ? and useDay = ? and localStatus >= 0 and sourceType = 1", SpfUser.getInstance().getCurrUserId() + "", medcinPlan.medId + "", time).count(BrzDbMedRecord.class);

                Log.e(countDevice+"", "userId = " + SpfUser.getInstance().getCurrUserId() + " and medId =" + medcinPlan.medId + " and useDay = " + time + " and operType = 0 and sourceType = 1");
                // Both counts cover the current user's records for this medicine on the day in
                // time with localStatus of 0 or more. sourceType 2 gives the phone count in the
                // editable box and sourceType 1 gives the device count.
                viewHolder.tv_deviceCount.setText(countDevice + "");
                viewHolder.tv_count.setText(countMobile + "");

                // The sync button is shown only when a device is bound to this medicine and has a
                // non-empty devName. INVISIBLE, rather than GONE, keeps the row layout fixed.
                BrzDbDevice brzDbDevice = BrzDbDevice.loadByMedId(convertView.getContext(), medcinPlan.medId);
                if (brzDbDevice != null) {
                    if (!TextUtils.isEmpty(brzDbDevice.devName)) {
                        viewHolder.btn_syn.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.btn_syn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.btn_syn.setVisibility(View.INVISIBLE);
                }

                final BrzDbDevice finalBrzDbDevice = brzDbDevice;
                // The button is invisible whenever the device is null or has no name, so only a
                // named device reaches sync.
                viewHolder.btn_syn.setOnClickListener(v -> syncBlue.sync(finalBrzDbDevice));
                // Tapping the device count opens the daily detail screen for this medicine; time
                // is read from the field at the moment of the tap, not when the row was bound.
                viewHolder.tv_deviceCount.setOnClickListener(v -> {
                    Intent intent = new Intent(viewHolder.btn_syn.getContext(), UseMedcinHistoryInfoEveryDayActivity.class);
                    intent.putExtra("medId", medId);
                    intent.putExtra("medName", nameStr);
                    intent.putExtra("time", time);
                    viewHolder.btn_syn.getContext().startActivity(intent);
                });

                break;
        }
        return convertView;
    }

    /**
     * Holds the five views of a plan row, found once per inflated view.
     */
    final static class ViewHolder {
        private TextView tv_medName;
        private TextView tv_planCount;
        private EditText tv_count;
        private Button btn_syn;
        private TextView tv_deviceCount;

        public ViewHolder(View convertView, int position) {
            this.tv_medName = convertView.findViewById(R.id.tv_medName);
            this.tv_planCount = convertView.findViewById(R.id.tv_planCount);
            this.tv_count = convertView.findViewById(R.id.tv_count);
            this.btn_syn = convertView.findViewById(R.id.btn_syn);
            this.tv_deviceCount = convertView.findViewById(R.id.tv_deviceCount);

        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event){
        // 判断在触摸完成时的事件
        // 可能还有触摸滑动等事件
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 记录被触摸的EditText对应的Item位置
            EditText edit = (EditText) v;
            // getView stored the row's flat position as this box's tag, so it is cast back to int
            // here; only the count boxes get this listener.
            selectedEditTextPosition = (int) edit.getTag();
            Log.e("touch:", selectedEditTextPosition+"");
        }
        // 返回false表示不消费该事件,
        // 以免影响EditText原有的触摸处理
        return false;
    }

    /**
     * Attached only to the focused count box by onFocusChange, so text set on other rows during
     * binding does not reach the plans.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // EditText的文本发生改变时会触发这里的代码
            // 并将position为selectedEditTextPosition
            // 的数据集中的数据项改为s,即改为修改后的text
            Log.e("textchange", selectedEditTextPosition+"");
            if (selectedEditTextPosition != -1) {
                try {
                    // getItem maps the flat position to a plan, indexOf finds that plan in
                    // lst_medcinPlan, and the text becomes its use count. A null list or a missing
                    // plan (index -1) throws, and the catch only logs it.
                    lst_medcinPlan.get(lst_medcinPlan.indexOf(getItem(selectedEditTextPosition))).setUseMedCount(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Keeps the caller's list itself, so the caller sees edits made by the watcher.
     */
    public void setMedPlan(List<BrzDbMedicinePlan> lst_data) {
        lst_medcinPlan = lst_data;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Only the count boxes register this listener, so the cast holds.
        EditText text = (EditText) v;

        if (hasFocus) {
            // 为EditText添加文本的监听器
            text.addTextChangedListener(mTextWatcher);
        } else {
            // 为EditText取消文本的监听器
            text.removeTextChangedListener(mTextWatcher);
        }
    }

    /**
     * The new day takes effect on the next getView calls; this method does not refresh the list.
     */
    public void setTime(String time) {
        this.time = time;
    }
}
