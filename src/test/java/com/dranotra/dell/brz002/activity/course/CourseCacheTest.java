/*
 * Drives the course cache screen from start to finish. A free course is downloaded through its own
 * page, and a partial download of another course is written by hand. The cache screen is then
 * opened over both files. The test checks the listed course and the two size totals, deletes the
 * course by tapping its row, and clears the remaining partial with the toolbar action, checking
 * the files on disk after each step.
 */
package com.dranotra.dell.brz002.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import utils.CourseUtils;

@RunWith(RobolectricTestRunner.class)
public class CourseCacheTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The Me tab's "课程缓存" row (MainActivityTest follows it here): each downloaded course with its
     * size; tapping a course deletes its files, "全部清空" deletes the rest, unfinished downloads too.
     */
    @Test
    public void deletingCachedCoursesRemovesTheirFiles() throws IOException {
        rule.login();
        CourseHomeActivity home = Courses.openFromList(Courses.openList(), Courses.VIDEO);
        View download = home.findViewById(R.id.iv_toolbar_right);
        Ui.waitFor(() -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        // off Wi-Fi the download starts once the user accepts using mobile data
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        Ui.waitFor(() -> download.getVisibility() == View.GONE);
        File banner = new File(Courses.courseDir("2"), "banner.mp4");
        assertTrue(banner.exists());
        // an unfinished download of another course
        File partial = new File(CourseUtils.getCourseCacheDir(), "3/banner.brzmp4");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), new byte[2048]);

        // The cache screen is built only after both files are on disk, so the sizes it shows
        // include them.
        CourseCacheActivity cache = Robolectric.buildActivity(CourseCacheActivity.class, new Intent(home, CourseCacheActivity.class)).setup().get();
        RecyclerView list = cache.findViewById(R.id.recycler);
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Only the finished download gets a row; the partial counts toward the unused total alone.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(Courses.VIDEO, rowText(list, R.id.tv_name));
        assertEquals("24B", rowText(list, R.id.tv_size));
        assertEquals("24B", Courses.text(cache, R.id.tv_size_inuse));
        assertEquals("2.00KB", Courses.text(cache, R.id.tv_size_useless));

        // Deleting the course keeps its row in place at 0B instead of removing it, and leaves the
        // other course's partial on disk.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Ui.waitFor(() -> "0B".equals(Courses.text(cache, R.id.tv_size_inuse)));
        assertFalse(banner.exists());
        Ui.waitFor(() -> "0B".equals(rowText(list, R.id.tv_size)));
        assertTrue(partial.exists());

        // The toolbar action clears what is left, including the partial, and the in-use total
        // stays at 0B.
        cache.findViewById(R.id.tv_toolbar_right).performClick();
        Ui.waitFor(() -> "0B".equals(Courses.text(cache, R.id.tv_size_useless)));
        assertFalse(partial.exists());
        assertEquals("0B", Courses.text(cache, R.id.tv_size_inuse));
    }

    /**
     * Returns an empty string while the first row is not bound yet, so Ui.waitFor keeps polling
     * instead of failing on a null holder.
     */
    private static String rowText(RecyclerView list, int id) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        return row == null ? "" : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }
}
