/*
 * Robolectric tests for the update screen. A version row put into the store's "appversion" table,
 * with a URL under the server's upload path, is what the screen compares against the app's 1.0.
 * Confirming the new-version dialog downloads the file with a ProgressDialog, saves it as
 * update/wbreathe_android.apk under the app's external Downloads directory and starts the
 * installer with a content URI on the app's provider authority. Cancelling leaves the page as it
 * was.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UIUpdateActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void downloadsTheNewVersionWithProgressAndOpensTheInstaller() throws Exception {
        rule.login();
        // the back office publishes 1.1 (the app is 1.0) with its apk
        byte[] apk = new byte[150 * 1024];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        // The file name matches the path that publishVersion11 puts in the URL.
        Files.write(new File(rule.server.uploadDir, "brz002-1.1.apk").toPath(), apk);
        publishVersion11();
        // Grants package installs in the shadow package manager so that the install step can go
        // ahead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);

        UIUpdateActivity update = Robolectric.buildActivity(UIUpdateActivity.class).setup().get();
        TextView tvVersion = update.findViewById(R.id.tv_version);
        // contentEquals is used because getText returns a CharSequence.
        Ui.waitFor(() -> "检测到最新版本V1.1".contentEquals(tvVersion.getText()));
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_update).getVisibility());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本1.1，是否更新？\n更新信息：修复同步问题",
                ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        ask.findViewById(R.id.dialog_confirm).performClick();

        Intent[] install = new Intent[1];
        // The one-slot array holds the intent, as the lambda can capture only effectively final
        // locals.
        Ui.waitFor(() -> (install[0] = shadowOf(update).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.dranotra.dell.brz002.android.provider", install[0].getData().getAuthority());
        assertTrue(update.isFinishing());
        // the progress went to the end and the file handed to the installer is the published apk
        ProgressDialog progress = null;
        // The last ProgressDialog shown is the download's.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) progress = (ProgressDialog) d;
        }
        assertEquals(100, progress.getProgress());
        // The installer gets the saved file, and its bytes must equal the published apk's.
        assertTrue(install[0].getData().getPath().endsWith("/update/wbreathe_android.apk"));
        File saved = new File(update.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update/wbreathe_android.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void saysSoWhenTheAppIsUpToDate() {
        rule.login();
        UIUpdateActivity update = Robolectric.buildActivity(UIUpdateActivity.class).setup().get();
        // With no newer version published, the screen only shows the up-to-date toast.
        Ui.waitFor(() -> "当前已是最新版本".equals(MeTabViews.latestToast()));
        assertEquals("当前版本V1.0", ((TextView) update.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.GONE, update.findViewById(R.id.btn_update).getVisibility());
    }

    /** Cancelling the new-version dialog leaves the user on the page, the update button still there. */
    @Test
    public void cancellingTheNewVersionDialogKeepsThePage() {
        rule.login();
        publishVersion11();

        UIUpdateActivity update = Robolectric.buildActivity(UIUpdateActivity.class).setup().get();
        TextView tvVersion = update.findViewById(R.id.tv_version);
        Ui.waitFor(() -> "检测到最新版本V1.1".contentEquals(tvVersion.getText()));
        Dialog ask = ShadowDialog.getLatestDialog();
        // dialog_cancel closes the dialog without starting a download.
        ask.findViewById(R.id.dialog_cancel).performClick();
        Ui.waitFor(() -> !ask.isShowing());
        assertFalse(update.isFinishing());
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_update).getVisibility());
    }

    /** The back office publishes version 1.1 (the app is 1.0). */
    private void publishVersion11() {
        JsonObject version = new JsonObject();
        version.addProperty("appId", "brz002");
        version.addProperty("appVer", "1.1");
        version.addProperty("changeType", 1);
        // The URL points at the apk under the server's /doctor/upload path, where the first test
        // writes it.
        version.addProperty("url", rule.server.url() + "/doctor/upload/brz002-1.1.apk");
        version.addProperty("readme", "修复同步问题");
        rule.server.store.insert("appversion", version);
    }
}
