/*
 * Drives the mMRC self-test from start to finish under Robolectric. It logs in through the server
 * rule and walks from the hub through the guide to the test screen. It then checks that saving
 * with no choice is refused, picks the third description, and checks that the result text, the
 * local DBMRC row and the server's mmrc row all carry grade 2.
 */
package custom.wbr.com.funclibselftesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import custom.wbr.com.libdb.DBMRC;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SelfTestMMRCActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void mmrcGradeIsTheChosenDescription() {
        JsonObject user = rule.login();
        SelfTestToolsActivity hub = SelfTestScreens.openHub();
        hub.findViewById(R.id.linear_mrc).performClick();
        SelfTestGuideActivity guide = Ui.next(hub, SelfTestGuideActivity.class);
        guide.findViewById(R.id.btn_start).performClick();
        SelfTestMMRCActivity mmrc = Ui.next(guide, SelfTestMMRCActivity.class);

        // nothing chosen yet: the screen asks for a choice and saves nothing
        mmrc.findViewById(R.id.btn_save).performClick();
        // The toast is posted to the main looper, so the looper must be idled before the latest
        // toast can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择与您情况相符的描述", ShadowToast.getTextOfLatestToast());
        // No started activity and an empty DBMRC table together show that the refused save left no
        // trace.
        assertNull(shadowOf(mmrc).getNextStartedActivity());
        assertTrue(DataSupport.findAll(DBMRC.class).isEmpty());

        RecyclerView list = mmrc.findViewById(R.id.recyclerView);
        // Five descriptions sit at adapter positions 0 to 4; picking position 2 leads to grade 2
        // in every check below.
        assertEquals(5, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so this
        // relies on row 2 being laid out after setup.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        mmrc.findViewById(R.id.btn_save).performClick();
        SelfTestResultActivity result = Ui.next(mmrc, SelfTestResultActivity.class);

        assertEquals("mMRC 2级：\n您的呼吸状况不好，不适随诊，可以依据自身情况，通过散步、太极拳、广播操等轻、慢运动来改善呼吸能力。",
                ((TextView) result.findViewById(R.id.tv_content_title)).getText().toString());
        List<DBMRC> saved = DataSupport.findAll(DBMRC.class);
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).getMmrc());
        // Reads the store's live mmrc rows for this user; exactly one is expected, so a save sent
        // twice would fail here.
        List<JsonObject> rows = rule.server.store.live("mmrc", Store.text(user, "userId"));
        assertEquals(1, rows.size());
        assertEquals("2", Store.text(rows.get(0), "mmrc"));
    }
}
