/*
 * Shared steps for the course tests: named seed courses, ways to open the list and a course page
 * as the app does, and the wait-and-tap sequence that starts a session. It also fakes media length
 * and tells where downloaded files live and what the server serves for them. Every step waits on
 * the UI through Ui.waitFor instead of sleeping. The file helpers turn IOException into
 * AssertionError, so tests need no throws clause.
 */
package com.dranotra.dell.brz002.activity.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.MeTabViews;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import wbr.com.libbase.okhttps.OkNet;

/** The seeded courses as a user reaches them, and the files a course leaves on the phone. */
final class Courses {

    /** Seed courses (stubs/server/data/course.json). */
    static final String STAGES = "肺康复居家训练";   // id 1, video stages, free
    static final String TRAINER = "呼吸训练仪训练";  // id 1001, picture course with the BLE trainer, free
    static final String VIDEO = "呼吸操跟练";        // id 2, one video, free
    static final String VIP = "八段锦康复（会员）";   // id 3, permType 1
    static final String PAID = "太极康复课程（付费）"; // id 4, permType 2

    private Courses() {
    }

    /** The course list, as the Service tab's "more" opens it. */
    static CourseListActivity openList() {
        // A bare activity is built first only to serve as the context the list's Intent is made
        // from.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        return Robolectric.buildActivity(CourseListActivity.class, new Intent(main, CourseListActivity.class)).setup().get();
    }

    /** Taps the course with this name in the list and follows it to its page. */
    static CourseHomeActivity openFromList(CourseListActivity list, String name) {
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // More than one row means the server's list has arrived. The loop then reads the item
        // count again on every pass.
        Ui.waitFor(() -> recycler.getAdapter().getItemCount() > 1);
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            int position = i;
            // Scrolls to each row so the RecyclerView binds its holder, since rows off screen have
            // no holder to read.
            recycler.scrollToPosition(position);
            Ui.waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
            View row = recycler.findViewHolderForAdapterPosition(position).itemView;
            TextView title = row.findViewById(R.id.session_title);
            // Rows without a session_title view are skipped.
            if (title != null && name.contentEquals(title.getText())) {
                row.performClick();
                return Ui.next(list, CourseHomeActivity.class);
            }
        }
        // Reached only after every row was bound and none had a matching title.
        throw new AssertionError("no course " + name + " in the list");
    }

    /** A course's page, as Home's course shortcut opens it (by id). */
    static CourseHomeActivity openById(String courseId) {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        return Robolectric.buildActivity(CourseHomeActivity.class, CourseHomeActivity.jumpIntent(main, courseId)).setup().get();
    }

    /**
     * Waits for the page to show its details (its loading dialog keeps the user from tapping
     * start before the course's detail has come), ticks the assessment and taps start.
     */
    static void tickAndStart(CourseHomeActivity home) {
        TextView start = home.findViewById(R.id.btn_start);
        // Waits on both the start button's text and an idle OkHttp dispatcher, so no request of
        // the page is still in flight.
        okhttp3.Dispatcher calls = OkNet.getInstance().getOkHttpClient().dispatcher();
        Ui.waitFor(() -> start.getText().toString().startsWith("开始第") && calls.runningCallsCount() == 0);
        // the replies the finished calls posted
        shadowOf(Looper.getMainLooper()).idle();
        // The taps come only after the main looper is idle, so they act on the page as its replies
        // left it.
        home.findViewById(R.id.ll_argument).performClick();
        start.performClick();
    }

    /**
     * Follows the screen the activity started, as Ui.next does, and gives its window the focus
     * (the screens that read their settings when they get the focus).
     */
    static <T extends Activity> T nextFocused(Activity from, Class<T> expected) {
        // A one-slot array lets the lambda keep the Intent it found.
        Intent[] started = new Intent[1];
        Ui.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " but started " + started[0].getComponent().getClassName());
        }
        // windowFocusChanged(true) comes after setup, the order in which a real window gets focus.
        return Robolectric.buildActivity(expected, started[0]).setup().windowFocusChanged(true).get();
    }

    /** Every video the players open lasts this long (there is no decoder here). */
    static void videosLast(int millis) {
        // Applies to every media source opened afterwards, with a duration of millis and no
        // preparation delay. Call it before a session starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** The folder of a downloaded course. */
    static File courseDir(String courseId) {
        // For example, courseDir("2") is Downloads/wbreathe/courser/2 in public external storage.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wbreathe/courser/" + courseId);
    }

    /** The bytes the server serves for a media path of the seed (course/1/stage1.mp4). */
    static byte[] served(String path) {
        try {
            // The path is relative to the test's working directory, under the same doctor path the
            // server serves from, as course 2's URL /doctor/course/2/banner.mp4 shows.
            return Files.readAllBytes(new File("stubs/server/data/doctor/" + path).toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Throws if the view is missing or is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String latestToast() {
        return MeTabViews.latestToast();
    }
}
