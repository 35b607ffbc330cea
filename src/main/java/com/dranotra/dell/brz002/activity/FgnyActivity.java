package com.dranotra.dell.brz002.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.libzxing.android.CaptureActivity;
import custom.wbr.com.libzxing.bean.ZxingConfig;

/**
 * 肺功能仪: 扫描设备上的二维码, 扫描结果显示在可编辑的输入框里 (与血氧仪 XyyActivity 同一布局)
 */
public class FgnyActivity extends AppCompatActivity {

    private EditText edt_result;
    private ImageView img_sao;

    /**
     * 绑定视图并设置标题
     */
    private void bindView() {
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("肺功能仪");
        img_sao = (ImageView) findViewById(R.id.img_sao);
        edt_result = (EditText) findViewById(R.id.edt_result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xyy);
        bindView();
        img_sao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZxingConfig config = new ZxingConfig();
                config.setPlayBeep(true);
                config.setShake(true);
                config.setDecodeBarCode(true);
                config.setShowAlbum(true);
                config.setShowbottomLayout(true);
                config.setFullScreenScan(false);
                Intent intent = new Intent(FgnyActivity.this, CaptureActivity.class);
                intent.putExtra("zxingConfig", config);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取消扫描时输入框不变
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                Bundle bundle = data.getExtras();
                String content = bundle.getString("codedContent");
                edt_result.setText(content);
            } catch (Exception e) {
                Toast.makeText(FgnyActivity.this, "扫描失败", Toast.LENGTH_LONG).show();
            }
        }
    }
}
