/*
 * Helpers shared by the Me tab's Robolectric tests, working on the live view trees of activities
 * and of the dialog Robolectric last recorded. find walks a view tree depth first, and every
 * lookup here is built on it, so a text match picks the first view in child order. The dialog,
 * list and result helpers poll with Ui.waitFor rather than assume the screen has settled. photo
 * writes a real JPEG and returns its path, which galleryPicks then hands to the screen's picture
 * selector listener in place of a user's choice.
 */
package com.dranotra.dell.brz002.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.Ui;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What the tests of the Me tab's screens share: finding views by their text, toasts, results. */
public final class MeTabViews {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private MeTabViews() {
    }

    /** The first view under root (depth first) that matches. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Predicate<View> match) {
        // The root is tested before its children, so a matching ViewGroup hides any matching
        // descendants.
        if (match.test(root)) return (T) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Returns as soon as a branch yields a match; null means no view anywhere under
                // root matched.
                View found = find(group.getChildAt(i), match);
                if (found != null) return (T) found;
            }
        }
        return null;
    }

    /** The text view showing exactly this text. */
    public static TextView withText(View root, String text) {
        // contentEquals compares the whole text, so "删除" doesn't match "删除成功", and an image span's
        // placeholder character is kept here, unlike in MedTests.findText.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Taps the text view showing this text in the dialog on top. */
    public static void tapInLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches the dialog's decor view, which holds its title, message and buttons alike.
        TextView view = withText(dialog.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in the dialog");
        view.performClick();
    }

    /** Chooses the row showing this text in the list of the dialog on top. */
    public static void chooseInLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), v -> v instanceof ListView);
        // The list's rows may appear only after its adapter is filled, so this waits for the text
        // before scanning.
        Ui.waitFor(() -> withText(list, text) != null);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                // Children cover only the visible rows, so the adapter position is the first
                // visible position plus the child index: with row 3 at the top, child 2 is
                // position 5.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
    }

    /** The list shows this many rows (each with the view rowId: not the empty-list view), laid out for its data. */
    public static boolean shows(RecyclerView list, int rows, int rowId) {
        // A pending adapter update or layout request means the children may still show old data,
        // so this stays false until the list has settled, which makes it fit for polling with
        // Ui.waitFor.
        if (list.getChildCount() != rows || list.hasPendingAdapterUpdates() || list.isLayoutRequested()) return false;
        for (int i = 0; i < rows; i++) {
            // An empty-list view is a child without rowId, so it fails here even when the count
            // matches.
            if (list.getChildAt(i).findViewById(rowId) == null) return false;
        }
        return true;
    }

    public static String latestToast() {
        // String.valueOf turns a missing toast into the text "null" rather than a null reference.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** When the screen (opened for a result with Ui.next) closes, hands its result back to the one that opened it. */
    public static void returnResult(Activity from, Activity closed) {
        Ui.waitFor(closed::isFinishing);
        // Robolectric finds the request code by matching the closed screen's intent against those
        // its opener started for a result, so closed must be the activity built from that same
        // intent.
        shadowOf(from).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    /** A photo on the phone (a small JPEG in the app's files). */
    public static String photo(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".jpg");
        // Any small image will do; the file only has to be a readable JPEG on disk.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 160, 200));
        // A second call with the same name overwrites the earlier file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file.getAbsolutePath();
    }

    /** The picture selector the screen opened answers with these photos, as when the user picks them there. */
    public static void galleryPicks(Activity from, String... paths) {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it took; getNextStartedActivity
        // removes each intent it returns, so the check below sees exactly the next activity
        // started.
        Ui.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!PictureSelectorActivity.class.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("no picture selector but " + started[0].getComponent().getClassName());
        }
        List<LocalMedia> picked = new ArrayList<>();
        for (String path : paths) {
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            picked.add(media);
        }
        // The picked items carry only their paths; the result goes to the listener held in the
        // static field without the selector activity ever running.
        PictureSelectionConfig.listener.onResult(picked);
        // the selector closes, which lets go of the screen's listener
        PictureSelectionConfig.destroy();
    }
}
