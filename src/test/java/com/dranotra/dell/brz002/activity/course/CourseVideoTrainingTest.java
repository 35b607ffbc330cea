/*
 * Plays whole training sessions through the course screens and checks what the server stores. Each
 * test logs in through the rule, opens a seeded course from the list, ticks the assessment and
 * taps start. Stage courses pass through the download screen to the stage player, whose
 * countdowns, repetitions and rests run on the faked clip length. The video course goes to a
 * full-screen player that the test drives by hand through its shadow's listeners. Results are read
 * from the server's trainresult table, and the course page is read again for its updated counts.
 */
package com.dranotra.dell.brz002.activity.course;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.activity.course.video.CourseVideoActivity;
import com.dranotra.dell.brz002.activity.course.video.CourseVideoStageActivity;
import com.dranotra.dell.brz002.dialog.CourseDozeDialog;
import com.dranotra.dell.brz002.dialog.CourseExitDialog;
import com.dranotra.dell.brz002.widget.SimpleVideoView;
import com.google.gson.JsonObject;

import custom.wbr.com.libcommonview.widget.UniversalVideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.List;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CourseVideoTrainingTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * A video-stage course: start fetches every stage's video, audio and picture, then each stage
     * plays after its 3-2-1 countdown until its repetitions are done, the rest between stages
     * counts down, and the last stage ends on the result screen; the rated session is stored and
     * the course page counts it.
     */
    @Test
    public void stageCourseSessionIsRatedStoredAndCounted() {
        // login returns the user's row, and the stored session must carry that row's userId.
        String userId = Store.text(rule.login(), "userId");
        // Set before any player opens, so every stage clip reports 2000 ms and the repetitions and
        // rests end on a known schedule.
        Courses.videosLast(2000);
        CourseHomeActivity home = Courses.openFromList(Courses.openList(), Courses.STAGES);
        Courses.tickAndStart(home);

        CourseDownloadActivity download = Ui.next(home, CourseDownloadActivity.class);
        // The 1 is the session number, since this account has no earlier session of this course.
        assertEquals("准备开始第1次\n" + Courses.STAGES, Courses.text(download, R.id.tv_content));
        CourseVideoStageActivity training = Ui.next(download, CourseVideoStageActivity.class);
        File actions = new File(Courses.courseDir("1"), "actions");
        // Stage files are saved under fixed names by stage index, whatever extension the served
        // file has, so they are compared by bytes. Stage i's .wav becomes audio_i.mp3 and its .png
        // becomes videoThumbnail_i.jpg.
        for (int i = 1; i <= 2; i++) {
            assertArrayEquals(Courses.served("course/1/stage" + i + ".mp4"), Courses.read(new File(actions, "video_" + i + ".mp4")));
            assertArrayEquals(Courses.served("course/1/stage" + i + ".wav"), Courses.read(new File(actions, "audio_" + i + ".mp3")));
            assertArrayEquals(Courses.served("course/1/stage" + i + ".png"), Courses.read(new File(actions, "videoThumbnail_" + i + ".jpg")));
        }

        // stage 1 of 2: two repetitions of a 2-second clip, then a 3-second rest
        assertEquals("1/2", Courses.text(training, R.id.tv_action));
        assertEquals("缩唇呼吸", Courses.text(training, R.id.tv_action_name));
        // tv_stage shows the repetition within the stage; 2/2 means the second and last repetition
        // of stage 1 has started.
        Ui.waitFor(() -> "2/2".equals(Courses.text(training, R.id.tv_stage)));
        // The rest dialog comes after the stage's last repetition and names the stage just
        // finished.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CourseDozeDialog);
        Dialog rest = ShadowDialog.getLatestDialog();
        assertTrue(rest.isShowing());
        assertEquals("缩唇呼吸", Courses.text(rest, R.id.tv_current_name));
        Ui.waitFor(() -> !rest.isShowing());

        // stage 2 of 2, the last: no rest, the result screen follows
        assertEquals("2/2", Courses.text(training, R.id.tv_action));
        assertEquals("腹式呼吸", Courses.text(training, R.id.tv_action_name));
        CourseBreatheResultActivity result = Ui.next(training, CourseBreatheResultActivity.class);
        // The stage player finishes itself as it hands over to the result screen.
        assertTrue(training.isFinishing());
        assertEquals("第1次", Courses.text(result, R.id.tv_times));
        assertEquals(View.GONE, result.findViewById(R.id.cl_breathe).getVisibility());
        // The stored result3 of 2 checked below follows from this tap; result1 is never picked, so
        // it is absent.
        result.findViewById(R.id.tv_em_2).performClick();
        result.findViewById(R.id.tv_toolbar_right).performClick();

        // The table is read only after the result screen has finished.
        Ui.waitFor(result::isFinishing);
        List<JsonObject> stored = rule.server.store.table("trainresult");
        assertEquals(1, stored.size());
        JsonObject session = stored.get(0);
        assertEquals(userId, Store.text(session, "userId"));
        assertEquals("1", Store.text(session, "courseId"));
        assertEquals("1", Store.text(session, "trainNum"));
        assertEquals("2", Store.text(session, "result3"));
        // A lower bound only: stage 1 alone is two 2000 ms clips plus a 3 s rest, 7000 ms, and
        // stage 2's clips and the countdowns add more.
        assertTrue(Long.parseLong(Store.text(session, "trainDuration")) >= 8000);
        assertFalse(session.has("result1"));

        // The page shows the new session: one person trained, and the start button now offers
        // session 2.
        Ui.waitFor(() -> "1人练过".equals(Courses.text(home, R.id.session_number)));
        Ui.waitFor(() -> "开始第 2 次训练".equals(Courses.text(home, R.id.btn_start)));
    }

    /** A course whose last stage also rests ends on the result screen once that rest is over. */
    @Test
    public void restAfterTheLastStageEndsOnTheResultScreen() {
        rule.login();
        // the back office gives the last stage a 2-second rest
        rule.server.store.first("coursecontent", "id", "102").addProperty("gap", 2);
        Courses.videosLast(2000);
        CourseHomeActivity home = Courses.openFromList(Courses.openList(), Courses.STAGES);
        Courses.tickAndStart(home);
        CourseVideoStageActivity training = Ui.next(Ui.next(home, CourseDownloadActivity.class), CourseVideoStageActivity.class);
        Ui.waitFor(() -> "腹式呼吸".equals(Courses.text(training, R.id.tv_action_name)));
        // Stage 1's rest dialog may still be the latest dialog, so the wait also requires the
        // dialog to name stage 2.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CourseDozeDialog
                && "腹式呼吸".equals(Courses.text(ShadowDialog.getLatestDialog(), R.id.tv_current_name)));
        Dialog rest = ShadowDialog.getLatestDialog();
        Ui.waitFor(() -> !rest.isShowing());

        CourseBreatheResultActivity result = Ui.next(training, CourseBreatheResultActivity.class);
        assertTrue(training.isFinishing());
        assertEquals("第1次", Courses.text(result, R.id.tv_times));
    }

    /**
     * Back during a stage pauses it behind the exit dialog: resume plays on, exit leaves the
     * course without a result.
     */
    @Test
    public void leavingMidSessionStoresNothing() {
        rule.login();
        Courses.videosLast(2000);
        CourseHomeActivity home = Courses.openFromList(Courses.openList(), Courses.STAGES);
        Courses.tickAndStart(home);
        CourseVideoStageActivity training = Ui.next(Ui.next(home, CourseDownloadActivity.class), CourseVideoStageActivity.class);
        // Waits until the clip is really playing, so the pause after back can be seen.
        Ui.waitFor(() -> training.<SimpleVideoView>findViewById(R.id.vv_play).isPlaying());

        training.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof CourseExitDialog);
        Ui.waitFor(() -> "缩唇呼吸".equals(Courses.text(exit, R.id.tv_current_name)));
        // The exit dialog has paused the video.
        assertFalse(training.<SimpleVideoView>findViewById(R.id.vv_play).isPlaying());
        exit.findViewById(R.id.btn_resume).performClick();
        assertFalse(exit.isShowing());
        Ui.waitFor(() -> training.<SimpleVideoView>findViewById(R.id.vv_play).isPlaying());

        // Tapping the play control brings up an exit dialog too; exiting from it finishes the
        // player.
        training.findViewById(R.id.btn_play).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btn_exit).performClick();
        assertTrue(training.isFinishing());
        // Waits a second of wall time so that a late result request would have reached the server
        // before the table is checked for emptiness.
        long end = System.currentTimeMillis() + 1000;
        Ui.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(rule.server.store.table("trainresult").isEmpty());
    }

    /**
     * A video course plays its video full screen (streamed while it isn't downloaded) and counts
     * the time; when the video ends, the session goes to the result screen and is stored.
     */
    @Test
    public void videoCourseSessionIsStored() {
        rule.login();
        CourseHomeActivity home = Courses.openFromList(Courses.openList(), Courses.VIDEO);
        Courses.tickAndStart(home);
        CourseVideoActivity video = Ui.next(home, CourseVideoActivity.class);
        UniversalVideoView view = video.findViewById(R.id.vv_play);
        ShadowVideoView player = shadowOf(view);
        Ui.waitFor(() -> player.getCurrentVideoState() == ShadowVideoView.START);
        // The course is not downloaded in this test, so the player gets the server URL of course
        // 2's video.
        assertEquals(rule.server.url() + "/doctor/course/2/banner.mp4", player.getVideoPath());
        // The shadow player never prepares or completes on its own, so the test fires its prepared
        // and completion listeners by hand.
        player.getOnPreparedListener().onPrepared(null);
        Ui.waitFor(() -> "00:05".equals(Courses.text(video, R.id.tv_time)));
        // Completion is fired only once the clock reads 00:05, which is why the stored duration
        // must fall in [5000, 6000).
        player.getOnCompletionListener().onCompletion(null);

        CourseBreatheResultActivity result = Ui.next(video, CourseBreatheResultActivity.class);
        assertEquals("第1次", Courses.text(result, R.id.tv_times));
        assertEquals("00:05", Courses.text(result, R.id.tv_time));
        result.findViewById(R.id.tv_toolbar_right).performClick();
        Ui.waitFor(() -> !rule.server.store.table("trainresult").isEmpty());
        JsonObject session = rule.server.store.table("trainresult").get(0);
        assertEquals("2", Store.text(session, "courseId"));
        long duration = Long.parseLong(Store.text(session, "trainDuration"));
        assertTrue(duration >= 5000 && duration < 6000);
        // No rating is tapped here, so no result3 is stored.
        assertFalse(session.has("result3"));
    }
}
