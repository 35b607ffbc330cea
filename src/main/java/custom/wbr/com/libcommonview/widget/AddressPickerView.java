package custom.wbr.com.libcommonview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import custom.wbr.com.libcommonview.R;

/**
 * 省 / 市选择器：左右两个滚轮，左边选省，右边随之显示该省的城市，点“确定”回调。
 * <p>
 * 数据来自 res/raw/libcv_address_picker.txt，每行“省份:城市,城市,...”。
 * 回调的 address 为“省份 城市”（中间一个空格，城市名里没有空格）。
 */
public class AddressPickerView extends LinearLayout {

    /**
     * 点“确定”时回调。
     */
    public interface OnAddressPickerSureListener {
        /**
         * @param address  “省份 城市”
         * @param province 省份
         * @param city     城市
         * @param district 区县；本选择器只有省、市两级，始终为空串
         */
        void onSureClick(String address, String province, String city, String district);
    }

    private final List<String> mProvinces = new ArrayList<>();
    private final List<String[]> mCities = new ArrayList<>();

    private final NumberPicker mProvincePicker;
    private final NumberPicker mCityPicker;
    private OnAddressPickerSureListener mListener;

    public AddressPickerView(Context context) {
        this(context, null);
    }

    public AddressPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddressPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        loadData();

        // 标题栏：左边标题，右边“确定”
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp2px(16);
        bar.setPadding(padding, dp2px(12), padding, dp2px(12));
        TextView title = new TextView(context);
        title.setText("选择地区");
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView sure = new TextView(context);
        sure.setText("确定");
        sure.setTextColor(Color.parseColor("#5B8CFF"));
        sure.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        sure.setOnClickListener(v -> onSure());
        bar.addView(sure, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(HORIZONTAL);
        mProvincePicker = createPicker(context);
        mCityPicker = createPicker(context);
        wheels.addView(mProvincePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        wheels.addView(mCityPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(wheels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mProvincePicker.setMinValue(0);
        mProvincePicker.setMaxValue(Math.max(0, mProvinces.size() - 1));
        mProvincePicker.setDisplayedValues(mProvinces.toArray(new String[0]));
        mProvincePicker.setValue(0);
        mProvincePicker.setOnValueChangedListener((picker, oldVal, newVal) -> showCities(newVal));
        showCities(0);
    }

    public void setOnAddressPickerSure(OnAddressPickerSureListener listener) {
        mListener = listener;
    }

    private NumberPicker createPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // 只能滚动选择，不弹输入法
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    /**
     * 城市滚轮换成第 provinceIndex 个省的城市，选中第一个。
     */
    private void showCities(int provinceIndex) {
        String[] cities = provinceIndex < mCities.size() ? mCities.get(provinceIndex) : new String[0];
        // 先清掉旧的显示值，否则 maxValue 大于旧数组长度时会越界
        mCityPicker.setDisplayedValues(null);
        mCityPicker.setMinValue(0);
        mCityPicker.setMaxValue(Math.max(0, cities.length - 1));
        if (cities.length > 0) {
            mCityPicker.setDisplayedValues(cities);
        }
        mCityPicker.setValue(0);
    }

    private void onSure() {
        if (mListener == null || mProvinces.isEmpty()) {
            return;
        }
        int p = mProvincePicker.getValue();
        String province = mProvinces.get(p);
        String[] cities = mCities.get(p);
        String city = cities.length > 0 ? cities[mCityPicker.getValue()] : "";
        mListener.onSureClick(province + " " + city, province, city, "");
    }

    private void loadData() {
        try (InputStream in = getResources().openRawResource(R.raw.libcv_address_picker);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int colon = line.indexOf(':');
                if (colon <= 0) continue;
                mProvinces.add(line.substring(0, colon));
                String rest = line.substring(colon + 1).trim();
                mCities.add(rest.isEmpty() ? new String[0] : rest.split(","));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
