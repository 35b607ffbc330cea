// Stand-in for the QR-scanner module's screen (custom.wbr.com.libzxing.android.CaptureActivity).
// There is no camera here: the screen closes at once and returns the text a test chose with
// setNextResult (RESULT_OK, extra "codedContent"); with none chosen, the scan is cancelled.
package custom.wbr.com.libzxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** Result extra holding the scanned text. */
    public static final String CODED_CONTENT = "codedContent";

    private static String sNextResult;

    /**
     * Test hook: the text the next scan reads (once); null makes it cancel.
     */
    public static synchronized void setNextResult(String content) {
        sNextResult = content;
    }

    private static synchronized String takeNextResult() {
        String content = sNextResult;
        sNextResult = null;
        return content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = takeNextResult();
        if (content != null) {
            Intent data = new Intent();
            data.putExtra(CODED_CONTENT, content);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
