/*
 * Screen that starts a barcode and QR scanner and shows the decoded text in an editable field.
 * Tapping the scan image launches the library's CaptureActivity with a ZxingConfig under request
 * code 1, and onActivityResult copies the returned "codedContent" extra into the field or shows a
 * failure toast.
 */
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

public class XyyActivity extends AppCompatActivity {

    private EditText edt_result;
    private ImageView img_sao;

    /**
     * @Description: 绑定视图并设置标题
     */
    private void bindView() {
        // The toolbar's left control closes the screen.
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("血氧仪");
        // These fields are null until bindView runs, so onCreate must call it before attaching the
        // click listener to img_sao.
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
                // The scanner plays a beep, vibrates, decodes barcodes as well as QR codes, and
                // offers picking an image from the album, inside a framed (not full-screen) scan
                // area.
                ZxingConfig config = new ZxingConfig();
                config.setPlayBeep(true);
                config.setShake(true);
                config.setDecodeBarCode(true);
                config.setShowAlbum(true);
                config.setShowbottomLayout(true);
                config.setFullScreenScan(false);
                Intent intent = new Intent(XyyActivity.this, CaptureActivity.class);
                // The config travels as an intent extra under the key "zxingConfig", where the
                // scanner looks it up.
                intent.putExtra("zxingConfig", config);
                startActivityForResult(intent, 1);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan or a result without an intent leaves the field unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {

            // getExtras can return null; the resulting NullPointerException on getString is caught
            // here and turned into the failure toast.
            try {
                Bundle bundle = data.getExtras();
                String content = bundle.getString("codedContent");
                edt_result.setText(content);
            } catch (Exception e) {
                Toast.makeText(XyyActivity.this, "扫描失败", Toast.LENGTH_LONG).show();
            }

        }

    }
}
