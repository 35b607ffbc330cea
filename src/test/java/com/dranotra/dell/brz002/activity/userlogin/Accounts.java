/*
 * Helpers for the account tests. They seed the server's user table with accounts in either of the
 * two shapes it uses, and put a session on this device as the login screen would. They also act on
 * screens as a user would: typing, tapping only what is usable, picking dates and following links.
 * The view searches walk a view tree depth first and return the first match or null.
 * assertStartedMain checks the login flow's last hop in whichever form the build allows.
 */
package com.dranotra.dell.brz002.activity.userlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import custom.wbr.com.libcommonview.date.DateTimePicker;
import custom.wbr.com.libdb.BrzDbUserInfo;
import custom.wbr.com.libdb.DBUser;

import stubserver.Store;
import stubserver.StubServer;
import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.MD5Util;

/** What the account tests share: accounts on the server, and the user's taps, picks and reading. */
public final class Accounts {

    public static final String PHONE = "13900000002";
    public static final String PASSWORD = "abc123";

    private Accounts() {
    }

    /** An account the user registered earlier (on the server only: this device is logged out). */
    public static JsonObject registered(StubServer server, String phone, String password, boolean fullProfile) {
        JsonObject user = new JsonObject();
        // Each account takes its id from the store's newId.
        user.addProperty("userId", String.valueOf(server.store.newId()));
        user.addProperty("telephone", phone);
        // Only an MD5 of the password is stored. An empty password, as for an account made by
        // WeChat, leaves the field out entirely.
        if (!password.isEmpty()) user.addProperty("password", MD5Util.md5(password));
        user.addProperty("username", "李四");
        user.addProperty("validFlag", true);
        if (fullProfile) {
            user.addProperty("realname", "李四");
            user.addProperty("sex", "女");
            user.addProperty("birthday", "1955-03-08");
            user.addProperty("height", 160.0);
            user.addProperty("weight", 52.5);
            user.addProperty("sickness", "慢阻肺");
        } else {
            // as the server makes a new account
            for (String key : new String[]{"realname", "sex", "birthday", "sickness"}) {
                user.addProperty(key, "");
            }
            user.addProperty("height", 0.0);
            user.addProperty("weight", 0.0);
        }
        // completing the profile asks for no address
        user.addProperty("province", "");
        user.addProperty("city", "");
        // The tests read the returned object after server calls and expect the server's changes in
        // it, such as a bound phone.
        server.store.insert("user", user);
        return user;
    }

    public static JsonObject userByPhone(StubServer server, String phone) {
        return server.store.first("user", "telephone", phone);
    }

    public static String field(JsonObject row, String key) {
        return Store.text(row, key);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A tap as the user makes it: only on a visible, enabled view. */
    public static void tap(Activity activity, int id) {
        // checkedPerformClick fails the test on a view that is not shown or not enabled, where a
        // plain performClick would still click it.
        shadowOf((View) activity.findViewById(id)).checkedPerformClick();
    }

    public static boolean enabled(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown also requires every parent to be visible.
        return view.isEnabled() && view.isShown();
    }

    /**
     * Logs the account in on this device as the login screen leaves it: the session token and the
     * profile the server has.
     */
    public static void loggedIn(StubServer server, JsonObject user) {
        // store.login issues the session token that DBUser keeps; the profile is then saved
        // locally from the row's served form.
        DBUser.login(Store.text(user, "userId"), server.store.login(user));
        new Gson().fromJson(Store.out(user), BrzDbUserInfo.class).localSave();
    }

    /** The view showing exactly this text (a button, a link) in the tree of root. */
    public static TextView withText(View root, String text) {
        // Depth first, parent before children. The first exact match wins, and null comes back
        // when none matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of this type in the tree of root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The same walk as withText, matching on type instead of text.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks a day in the date picker dialog the screen opened, and confirms it. */
    public static void pickDate(int year, int month, int day) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Calendar date = Calendar.getInstance();
        // clear() zeroes the time fields, so the instant is midnight of that day in the default
        // zone. month is 1-based here, so pickDate(1955, 3, 8) sets Calendar month 2.
        date.clear();
        date.set(year, month - 1, day);
        find(dialog.getWindow().getDecorView(), DateTimePicker.class).setMillisecond(date.getTimeInMillis());
        // performClick returns true only when a click listener ran, so this also fails if the
        // confirm button has none.
        assertTrue(withText(dialog.getWindow().getDecorView(), "确定").performClick());
    }

    /** Taps the link with this text in a text with clickable spans. */
    public static void tapLink(TextView view, String text) {
        Spanned spanned = (Spanned) view.getText();
        // Finds the span covering exactly this text and calls its onClick directly, as a tap on it
        // would.
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            String linked = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
            if (linked.equals(text)) {
                span.onClick(view);
                return;
            }
        }
        // The message carries the whole text, so a failure shows which links there were.
        throw new AssertionError("no link " + text + " in " + spanned);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The login flow ends on the main screen. MainActivity comes in with the main-screen work; until
     * it is in the build ActivityJump.jumpMain can't start it, and the flow must at least not route
     * anywhere else.
     */
    public static void assertStartedMain(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (mainInBuild()) {
            assertEquals(ActivityJump.ClzMainActivity, next.getComponent().getClassName());
            // The main screen must open on index 0.
            assertEquals(0, next.getIntExtra("index", -1));
        } else {
            // Without the main activity class, nothing may be started. The message is the started
            // class name, so a failure shows where the flow went.
            assertNull(next == null ? null : next.getComponent().getClassName(), next);
        }
    }

    private static boolean mainInBuild() {
        try {
            Class.forName(ActivityJump.ClzMainActivity);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
