/*
 * Reuses the XyyActivity scanning screen unchanged and only replaces its title, after
 * super.onCreate has set up the layout the title view lives in.
 */
package com.dranotra.dell.brz002.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;

/**
 * 肺功能仪: 扫描设备上的二维码, 扫描结果显示在可编辑的输入框里; 与血氧仪 XyyActivity 同一屏, 只是标题不同.
 */
public class FgnyActivity extends XyyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText("肺功能仪");
    }
}
