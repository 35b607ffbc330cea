/*
 * Tests the COPD assessment, which shows a GOLD grade and a group worked out from the user's
 * earlier results on the phone, not from input on the screen. history() replaces those results
 * with the FEV1, mMRC, CAT and discharge-summary records for each case. assess() waits for the
 * computed text in tv_level, saves, and returns the result page, whose title is compared with that
 * text together with the DBCOPD row and the server's "copd" row. The clock shadow keeps the
 * assessment's paced steps from stalling the test.
 */
package custom.wbr.com.funclibselftesting;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import custom.wbr.com.libdb.BrzDbCheckList;
import custom.wbr.com.libdb.BrzDbFev1;
import custom.wbr.com.libdb.DBCAT;
import custom.wbr.com.libdb.DBCOPD;
import custom.wbr.com.libdb.DBMRC;
import stubserver.Store;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;

@RunWith(RobolectricTestRunner.class)
// the assessment paces its steps with SystemClock.sleep
@Config(shadows = ShadowSleepingSystemClock.class)
public class SelfTestCOPDActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    /** The user's earlier results on the phone: FEV1 (null: none), mMRC, CAT and a discharge summary days ago (-1: none). */
    private void history(Double fev1Percent, int mmrc, int cat, int dischargedDaysAgo) {
        // The four tables are cleared first so that, when this runs again in a loop, only the
        // current case's records count.
        DataSupport.deleteAll(BrzDbFev1.class);
        DataSupport.deleteAll(DBMRC.class);
        DataSupport.deleteAll(DBCAT.class);
        DataSupport.deleteAll(BrzDbCheckList.class);
        // The records are stored under the logged-in user, so login must come before this call.
        long userId = SpfUser.getInstance().getCurrUserId();
        String now = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        if (fev1Percent != null) {
            BrzDbFev1 fev1 = new BrzDbFev1();
            fev1.fev1Id = 1;
            fev1.fev1 = 3.0;
            // fev1 is the reference value 3.0 and fev1Test the measured one, so their ratio is the
            // given percent: 70.0 gives 2.1.
            fev1.fev1Test = 3.0 * fev1Percent / 100;
            fev1.createTime = now;
            fev1.testDayStamp = System.currentTimeMillis();
            fev1.localOperation(app, 0);
        }
        DBMRC dbmrc = new DBMRC();
        dbmrc.setUserId(userId);
        dbmrc.setMmrcId(2);
        dbmrc.setMmrc(mmrc);
        dbmrc.setCreateTime(now);
        dbmrc.save();
        DBCAT dbcat = new DBCAT();
        dbcat.setUserId(userId);
        dbcat.setCatId(3L);
        dbcat.setCatScore(cat);
        dbcat.setCreateTime(now);
        dbcat.save();
        if (dischargedDaysAgo >= 0) {
            BrzDbCheckList check = new BrzDbCheckList();
            check.checklistId = 4;
            check.checkType = "出院小结";
            // The multiplication is done as long: 200 days is 17,280,000,000 ms, past the int
            // range.
            check.checkDate = TimeUtils.stamp2Time(System.currentTimeMillis() - dischargedDaysAgo * 86400000L, "yyyy-MM-dd");
            check.localOperation(app, 0);
        }
    }

    /** Opens the assessment, waits for the computed grade and group, saves, returns the result page. */
    private SelfTestResultActivity assess(SelfTestCOPDActivity copd, String shown) {
        TextView level = copd.findViewById(R.id.tv_level);
        // The grade is computed after the screen opens, so its text is awaited before saving.
        Ui.waitFor(() -> shown.equals(level.getText().toString()));
        copd.findViewById(R.id.btn_save).performClick();
        return Ui.next(copd, SelfTestResultActivity.class);
    }

    private static String title(SelfTestResultActivity result) {
        return ((TextView) result.findViewById(R.id.tv_content_title)).getText().toString();
    }

    @Test
    public void copdAssessmentFromTheHubIsSavedAndUploaded() {
        JsonObject user = rule.login();
        // FEV1 at 70%, mMRC 2, CAT 12 and no discharge give grade 02 and group B.
        history(70.0, 2, 12, -1);

        SelfTestToolsActivity hub = SelfTestScreens.openHub();
        hub.findViewById(R.id.linear_mzfzhpg).performClick();
        SelfTestGuideActivity guide = Ui.next(hub, SelfTestGuideActivity.class);
        guide.findViewById(R.id.btn_start).performClick();
        SelfTestCOPDActivity copd = Ui.next(guide, SelfTestCOPDActivity.class);

        SelfTestResultActivity result = assess(copd, "GOLD02级\nB组");
        assertEquals("GOLD   02级   B组:", title(result));
        List<DBCOPD> saved = DataSupport.findAll(DBCOPD.class);
        assertEquals(1, saved.size());
        // golds keeps the grade as text with its leading zero.
        assertEquals("02", saved.get(0).getGolds());
        assertEquals("B", saved.get(0).getErsRisks());
        List<JsonObject> rows = rule.server.store.live("copd", Store.text(user, "userId"));
        assertEquals(1, rows.size());
        assertEquals("02", Store.text(rows.get(0), "golds"));
        assertEquals("B", Store.text(rows.get(0), "ersRisks"));
    }

    @Test
    public void goldGradeAndGroupFromTheEarlierResults() {
        rule.login();
        // FEV1 % of predicted, mMRC, CAT, discharged days ago -> what the screen works out
        Object[][] cases = {
                {85.0, 1, 9, -1, "GOLD01级\nA组"},
                {40.0, 0, 5, 30, "GOLD03级\nC组"},
                {null, 3, 25, 10, "GOLD04级\nD组"},
                // high symptoms on either score give the high group; a discharge over 3 months ago doesn't count
                {20.0, 3, 5, 200, "GOLD04级\nB组"},
                {50.0, 1, 9, 200, "GOLD02级\nA组"},
        };
        for (Object[] c : cases) {
            // history clears and reseeds the records for every case, so earlier cases don't add to
            // later ones.
            history((Double) c[0], (int) c[1], (int) c[2], (int) c[3]);
            SelfTestCOPDActivity copd = Robolectric.buildActivity(SelfTestCOPDActivity.class,
                    SelfTestCOPDActivity.jumpIntent(SelfTestScreens.openHub())).setup().get();
            String shown = (String) c[4];
            // Builds the expected title from the screen text. For "GOLD02级\nB组", substring(4, 6)
            // is "02" and the character before the last is "B", which gives "GOLD   02级   B组:".
            String expected = "GOLD   " + shown.substring(4, 6) + "级   " + shown.charAt(shown.length() - 2) + "组:";
            assertEquals(expected, title(assess(copd, shown)));
        }
    }
}
