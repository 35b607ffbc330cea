package custom.wbr.com.funclibselftesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.creative.FingerOximeter.FingerOximeter;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import custom.wbr.com.libdb.BrzDbBloodOxygen;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SelfTestBloodOxygenActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** The screen finds the oximeter, shows what it measures, and saves the reading here and on the server. */
    @Test
    public void measuresAndSavesAReading() {
        String userId = Store.text(rule.login(), "userId");
        Devices.oximeterInRange();

        ActivityController<SelfTestBloodOxygenActivity> controller = Robolectric.buildActivity(SelfTestBloodOxygenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelfTestBloodOxygenActivity.class)).setup();
        SelfTestBloodOxygenActivity screen = controller.get();
        Ui.waitFor(FingerOximeter::isRunning);

        FingerOximeter.feed(97, 76, 4.5f);
        Ui.waitFor(() -> "97".equals(text(screen, R.id.realplay_spo2_spo2)));
        assertEquals("76", text(screen, R.id.realplay_spo2_pr));
        assertEquals("4.5", text(screen, R.id.realplay_spo2_pi));
        assertEquals("连接成功", text(screen, R.id.tv_BlueState));
        Button save = screen.findViewById(R.id.btn_submit);
        assertEquals("保存", save.getText().toString());

        save.performClick();
        Ui.waitFor(screen::isFinishing);
        Ui.waitFor(() -> rule.server.store.live("ox", userId).size() == 1);
        JsonObject row = rule.server.store.live("ox", userId).get(0);
        assertEquals(97.0, row.get("ox").getAsDouble(), 0);
        assertEquals(76, row.get("heartRate").getAsInt());
        assertEquals(4.5, row.get("bloodFlow").getAsDouble(), 0.001);
        List<BrzDbBloodOxygen> local = BrzDbBloodOxygen.loadAllValid(RuntimeEnvironment.getApplication(), BrzDbBloodOxygen.class);
        assertEquals(1, local.size());
        assertEquals(Store.text(row, "oxId"), String.valueOf(local.get(0).oxId));
        controller.pause().stop().destroy();
    }

    private static String text(SelfTestBloodOxygenActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
