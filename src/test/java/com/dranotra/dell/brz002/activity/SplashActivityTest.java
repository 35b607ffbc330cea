/*
 * Tests the app's start-up path through SplashActivity, whose choices depend on two SpfUser flags
 * and on whether a user is logged in. On a first run the privacy dialog must be answered.
 * Declining closes the app without recording consent; confirming records it and leads through the
 * guide to login. Later runs set both flags up front and go straight to login, or to the main
 * screen when a user is logged in.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import wbr.com.libbase.SpfUser;

/** The start: privacy consent on the first run, then the guide and the login; later runs go straight on. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void grantStorage() {
        // Storage permissions are granted before every test, so no permission request comes
        // between the splash and its next screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void firstRunAsksForConsentAndDecliningCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The privacy dialog is shown during setup, so it is the latest dialog.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        String text = ((TextView) privacy.findViewById(R.id.dialog_message)).getText().toString();
        // The text is passed as the failure message, so a mismatch shows what the dialog said.
        assertTrue(text, text.contains("《用户协议》") && text.contains("《隐私政策》"));

        privacy.findViewById(R.id.dialog_cancel).performClick();

        assertTrue(splash.isFinishing());
        // Declining leaves consent unrecorded, so the next start asks again.
        assertFalse(SpfUser.getInstance().isPrivacyConfirmed());
    }

    @Test
    public void confirmingLeadsToTheGuideThenToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Consent is recorded as soon as confirm is tapped.
        assertTrue(SpfUser.getInstance().isPrivacyConfirmed());

        AppGuideActivity guide = Ui.next(splash, AppGuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // Goes to the last guide page before tapping btn_start.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        guide.findViewById(R.id.btn_start).performClick();

        Ui.next(guide, UserLoginActivity.class);
    }

    @Test
    public void laterRunWithoutALoginGoesStraightToLogin() {
        // With both flags set, the splash shows neither the privacy dialog nor the guide.
        SpfUser.getInstance().setPrivacyConfirmed(true).setGuideShowed(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No rule.login here, so the splash goes to login.
        Ui.next(splash, UserLoginActivity.class);
    }

    @Test
    public void laterRunLoggedInOpensTheMainScreen() {
        SpfUser.getInstance().setPrivacyConfirmed(true).setGuideShowed(true);
        // Logs in on the stub server before the splash starts, so the splash finds a logged-in
        // user.
        rule.login();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Ui.next(splash, MainActivity.class);
    }
}
