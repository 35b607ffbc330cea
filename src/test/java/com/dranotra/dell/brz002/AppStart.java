/*
 * Runs the app's SplashActivity under Robolectric against a local StubServer and prints its
 * visible text as an indented tree, followed by any dialog still showing.
 */
package com.dranotra.dell.brz002;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotra.dell.brz002.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (`mvn test -Dtest=AppStart`): starts the stand-in server on this
 * machine, points the app at it and brings up the launcher activity as a user opens the app,
 * then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void start() {
        System.out.println("stub server at " + rule.server.url());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The condition already holds, so this only lets 100 ms of main-looper time run once,
        // giving posted startup work a chance to run before printing.
        Ui.waitFor(() -> true);
        System.out.println("== " + splash.getClass().getSimpleName());
        print(splash.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only a showing one is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view ends the walk there, so none of its children are printed
        // either.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too; empty text is skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
