package custom.wbr.com.libcommonview.optionspicker.builder;

import android.content.Context;

import custom.wbr.com.libcommonview.optionspicker.view.OptionPicker;

/**
 * 创建 {@link OptionPicker}：传入点确定时的回调，build() 后再 setPicker、setTitleText、show。
 */
public class OptionPickerBuilder {
    private final Context context;
    private final OptionPicker.OnOptionsSelectListener listener;

    public OptionPickerBuilder(Context context, OptionPicker.OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionPicker build() {
        return new OptionPicker(context, listener);
    }
}
