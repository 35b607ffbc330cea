/*
 * Checks the course page's download button against each course's access. A free course, once the
 * mobile-data prompt is confirmed, saves its video with exactly the bytes the server serves. VIP
 * and paid courses only show their toast, write nothing and keep the button visible.
 */
package com.dranotra.dell.brz002.activity.course;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CourseDownloadTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** A free course's download button fetches its video into the course folder. */
    @Test
    public void freeCourseDownloadsItsVideo() {
        rule.login();
        CourseHomeActivity home = Courses.openFromList(Courses.openList(), Courses.VIDEO);
        View download = home.findViewById(R.id.iv_toolbar_right);
        Ui.waitFor(() -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        // off Wi-Fi the download starts once the user accepts using mobile data
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        File banner = new File(Courses.courseDir("2"), "banner.mp4");
        // Polls until the file appears, then compares it byte for byte with what the server serves
        // for course 2.
        Ui.waitFor(banner::exists);
        assertArrayEquals(Courses.served("course/2/banner.mp4"), Courses.read(banner));
        Ui.waitFor(() -> download.getVisibility() == View.GONE);
    }

    /** A VIP or paid course's download button stops with its toast; nothing is fetched. */
    @Test
    public void vipAndPaidCoursesStopWithTheirToast() {
        rule.login();
        CourseListActivity list = Courses.openList();
        assertRefused(Courses.openFromList(list, Courses.VIP), "3", "VIP课程，请您先开通VIP");
        assertRefused(Courses.openFromList(list, Courses.PAID), "4", "收费课程，请您先购买该课程");
    }

    private static void assertRefused(CourseHomeActivity home, String courseId, String toast) {
        View download = home.findViewById(R.id.iv_toolbar_right);
        Ui.waitFor(() -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        assertEquals(toast, Courses.latestToast());
        // A refusal gives nothing to wait for, so the test waits 1.5 s of wall time to let any
        // download that did start leave a file behind.
        long end = System.currentTimeMillis() + 1500;
        Ui.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(new File(Courses.courseDir(courseId), "banner.mp4").exists());
        // Also checks the partial file. For course 3, courseDir is Downloads/wbreathe/courser/3,
        // and two parents up is Downloads/wbreathe, so the partial would be
        // wbreathe/coursercache/3/banner.brzmp4.
        assertFalse(new File(Courses.courseDir(courseId).getParentFile().getParentFile(),
                "coursercache/" + courseId + "/banner.brzmp4").exists());
        assertEquals(View.VISIBLE, download.getVisibility());
    }
}
