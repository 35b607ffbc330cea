/*
 * Follows the agreement and privacy links under the login form. Each link opens the text screen
 * titled with the link's own text. The test checks that screen's web view loads
 * `<server>/html/<page>`, then fetches that URL over HTTP from the stub server to prove the page
 * is served with the expected title.
 */
package com.dranotra.dell.brz002.activity;

import static com.dranotra.dell.brz002.activity.userlogin.Accounts.find;
import static com.dranotra.dell.brz002.activity.userlogin.Accounts.tapLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class IsuseActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** Follows a link under the login form to its page, and reads the page the server serves there. */
    private String read(String link, String page) throws Exception {
        // A fresh login screen is built for each call, so both links are followed from the same
        // starting state.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        tapLink(login.findViewById(R.id.tv_agree), link);
        IsuseActivity isuse = Ui.next(login, IsuseActivity.class);

        assertEquals(link, ((TextView) isuse.findViewById(R.id.tv_title)).getText().toString());
        // The shadow web view only records the URL, so the page is fetched separately below.
        String url = shadowOf(find(isuse.findViewById(R.id.container), WebView.class)).getLastLoadedUrl();
        assertEquals(rule.server.url() + "/html/" + page, url);
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        // The status is checked before the body is read, so a missing page fails here with a clear
        // 200-versus-actual message.
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void readsTheAgreementAndThePrivacyPolicy() throws Exception {
        assertTrue(read("用户协议", "agreement.html").contains("<title>用户协议</title>"));
        assertTrue(read("隐私政策", "privacy.html").contains("<title>隐私政策</title>"));
    }
}
