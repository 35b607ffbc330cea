/*
 * Tests the CAT questionnaire. The hub leads through the guide to eight questions, whose running
 * score is the sum of the ticked answers, and submitting opens the result page with a title for
 * the score's band. The first test also checks the DBCAT row saved through LitePal and the
 * matching "cat" row on the stub server, which are tied by catId. The second test opens the
 * questionnaire directly and checks the band edges.
 */
package custom.wbr.com.funclibselftesting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import adapter.SelfTestNewsAdapter;
import custom.wbr.com.libdb.DBCAT;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SelfTestCATActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * One view per question, in question order; answer() ticks inside each view's own rg_cat_level
     * group.
     */
    private static final int[] VIEWS = {R.id.self_test_1, R.id.self_test_2, R.id.self_test_3, R.id.self_test_4,
            R.id.self_test_5, R.id.self_test_6, R.id.self_test_7, R.id.self_test_8};

    /** Ticks the given 0-5 answer of each of the eight questions. */
    private static void answer(Activity cat, int... levels) {
        for (int i = 0; i < VIEWS.length; i++) {
            // Every question view holds a group with the same id, so the group is looked up inside
            // the question's view, not in the whole screen.
            RadioGroup group = cat.findViewById(VIEWS[i]).findViewById(R.id.rg_cat_level);
            // The child index is the score given, so levels needs at least eight values, each from
            // 0 to 5.
            group.getChildAt(levels[i]).performClick();
        }
    }

    private static SelfTestResultActivity submit(SelfTestCATActivity cat) {
        cat.findViewById(R.id.btn_commit).performClick();
        // Ui.next returns the activity started by the tap.
        return Ui.next(cat, SelfTestResultActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void catTestScoresTheAnswersSavesAndUploadsThem() {
        JsonObject user = rule.login();

        SelfTestToolsActivity hub = SelfTestScreens.openHub();
        hub.findViewById(R.id.linear_cat).performClick();
        SelfTestGuideActivity guide = Ui.next(hub, SelfTestGuideActivity.class);
        guide.findViewById(R.id.btn_start).performClick();
        SelfTestCATActivity cat = Ui.next(guide, SelfTestCATActivity.class);

        // Nothing is ticked yet, so the score starts at 0.
        assertEquals("0", text(cat, R.id.tv_score));
        answer(cat, 3, 2, 1, 4, 0, 2, 1, 2);
        // 3+2+1+4+0+2+1+2 = 15.
        assertEquals("15", text(cat, R.id.tv_score));
        SelfTestResultActivity result = submit(cat);

        assertEquals("CAT结果评估", text(result, R.id.tv_toolbar_title));
        assertEquals("15分：“中等影响”； 您有一定的改善空间。", text(result, R.id.tv_content_title));
        // saved on the phone ...
        List<DBCAT> saved = DataSupport.findAll(DBCAT.class);
        assertEquals(1, saved.size());
        assertEquals(15, saved.get(0).getCatScore());
        // The fourth answer was 4, and it is kept as cat4.
        assertEquals(4, saved.get(0).getCat4());
        // ... and on the server
        List<JsonObject> rows = rule.server.store.live("cat", Store.text(user, "userId"));
        assertEquals(1, rows.size());
        assertEquals("15", Store.text(rows.get(0), "catScore"));
        // The server row carries the local row's catId, so the two records refer to the same
        // assessment.
        assertEquals(String.valueOf(saved.get(0).getCatId()), Store.text(rows.get(0), "catId"));
        // the result page offers the articles on CAT
        RecyclerView rv = result.findViewById(R.id.rv_news);
        Ui.waitFor(() -> ((SelfTestNewsAdapter) rv.getAdapter()).getData().size() == 1);
        assertEquals("CAT评分高了说明什么", ((SelfTestNewsAdapter) rv.getAdapter()).getData().get(0).title);
    }

    @Test
    public void scoreBandsOfTheResult() {
        // the band edges: 10 is still mild, 21 and 31 start the next bands (15 is in the test above)
        rule.login();
        // Sums: 2+2+1×6 = 10, 5×4+1 = 21 and 4×7+3 = 31.
        int[][] answers = {
                {2, 2, 1, 1, 1, 1, 1, 1},
                {5, 5, 5, 5, 1, 0, 0, 0},
                {4, 4, 4, 4, 4, 4, 4, 3},
        };
        String[] titles = {
                "10分：“轻微影响”；",
                "21分：“严重影响”；您有很大的改善空间。",
                "31分：“非常严重影响”。 您还有很大的改善空间。",
        };
        for (int i = 0; i < answers.length; i++) {
            // Built with jumpIntent instead of the guide path, so each case starts on a fresh
            // questionnaire.
            SelfTestCATActivity cat = Robolectric.buildActivity(SelfTestCATActivity.class,
                    SelfTestCATActivity.jumpIntent(SelfTestScreens.openHub())).setup().get();
            answer(cat, answers[i]);
            assertEquals(titles[i], text(submit(cat), R.id.tv_content_title));
        }
    }
}
