/*
 * Robolectric tests for the main screen and its four tabs, Home, Daily, Service and Me, seen by a
 * user logged in through ServerRule's stub server. Each test seeds the stub store or local
 * settings and starts MainActivity through start. That helper records every controller so
 * closeScreens can tear the screens down after the test. The tab pages are fragments found by
 * their pager tags through page, and they fill in asynchronously, so checks wait through
 * Ui.waitFor. Navigation is checked by clicking a view and reading the next intent the main screen
 * started, as assertOpens does.
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapter.DailyMedAdapter;
import adapter.HomeNewsAdapter;
import adapter.ProfileAdapter;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.dialog.AdDialog;
import com.dranotra.dell.brz002.service.AppSyncService;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.DBUser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import custom.wbr.com.funclibfamily.UIFamilyActivity;
import custom.wbr.com.funclibfeedback.FeedBackActivity;
import custom.wbr.com.funclibselftesting.SelfTestBMIInfoActivity;
import custom.wbr.com.funclibselftesting.SelfTestBloodOxygenActivity;
import custom.wbr.com.funclibselftesting.SelfTestBloodOxygenHistoryActivity;
import custom.wbr.com.funclibselftesting.SelfTestBloodOxygenManualInputActivity;
import custom.wbr.com.funclibselftesting.SelfTestBloodOxygenSettingsActivity;
import custom.wbr.com.funclibselftesting.SelfTestFev1HistoryActivity;
import custom.wbr.com.funclibselftesting.SelfTestFev1ManualInputActivity;
import custom.wbr.com.funclibselftesting.SelfTestFev1PreNoticeActivity;
import custom.wbr.com.funclibselftesting.SelfTestFev1SettingsActivity;
import custom.wbr.com.funclibselftesting.SelfTestGuideActivity;
import custom.wbr.com.funclibselftesting.SelfTestToolsActivity;
import com.dranotra.dell.brz002.activity.course.CourseCacheActivity;
import com.dranotra.dell.brz002.activity.course.CourseHomeActivity;
import custom.wbr.com.libconsult.activity.ConsultActivity;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import stubserver.MessageApi;
import stubserver.Store;
import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.SpfUser;

/** The main screen as a logged-in user reaches it: the four tabs with what the server and the phone hold. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The application Robolectric runs; it serves as the context for intents, services, alarms and
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every main screen started by start, kept so closeScreens can pause, stop and destroy each
     * one after the test.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** Home: the seed news (pinned first, paged by ten), the banners, the unread notices; the sync starts. */
    @Test
    public void homeShowsNewsBannersAndNotices() {
        String userId = Store.text(rule.login(), "userId");
        // A system message to the user is stored before the screen starts, so the notice indicator
        // has something unread to show.
        MessageApi.send(rule.server.store, userId, 9, 40, "关注成功", "医生已同意您的关注", "");

        MainActivity main = start(new Intent(app, MainActivity.class));
        assertEquals("首页", text(main, R.id.tv_title));
        RecyclerView list = page(main, 0).findViewById(R.id.recyclerView);
        HomeNewsAdapter news = (HomeNewsAdapter) list.getAdapter();
        // The first page holds ten of the seed's news items, with the pinned item first.
        Ui.waitFor(() -> news.getData().size() == 10);
        assertEquals("慢阻肺患者冬季如何预防急性加重", news.getData().get(0).title);
        // Starting the main screen starts the sync service, which is expected as the next started
        // service.
        assertEquals(AppSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Ui.waitFor(() -> page(main, 0).findViewById(R.id.banner).getVisibility() == View.VISIBLE);
        Ui.waitFor(() -> main.findViewById(R.id.tv_sys).getVisibility() == View.VISIBLE);

        // the shortcuts open their screens
        View home = page(main, 0);
        assertOpens(main, home.findViewById(R.id.tv_medicalHistory), BingLiActivity.class);
        assertOpens(main, home.findViewById(R.id.tv_selfTest), SelfTestToolsActivity.class);
        assertOpens(main, home.findViewById(R.id.tv_medicalRecord), UseMedcinPlanActivity.class);
        // the rehabilitation shortcut opens the course the doctors recommend once it is known
        Ui.waitFor(() -> {
            home.findViewById(R.id.tv_consult).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            return CourseHomeActivity.class.getName().equals(next.getComponent().getClassName());
        });

        // the second page is short: the feed ends with all twelve
        list.scrollToPosition(news.getItemCount() - 1);
        Ui.waitFor(() -> news.getData().size() == 12);
        assertEquals("正确使用吸入装置的五个步骤", news.getData().get(11).title);
    }

    /** Daily, opened with the "index" extra: today's planned doses and the latest SpO2 reading from the server. */
    @Test
    public void dailyShowsTodaysDosesAndTheLatestReading() {
        String userId = Store.text(rule.login(), "userId");
        // The plan runs from yesterday to thirty days ahead, so it counts among today's doses.
        rule.server.store.upsert("medplan", "planId", userId, plan("茶碱缓释片", false));
        ox(userId, "2024-03-01 08:00:00");

        // Index 1 selects the Daily tab, whose title is the user's name instead of a tab name.
        MainActivity main = start(jumpMainIntent(1));
        assertEquals("张三", text(main, R.id.tv_title));
        View daily = page(main, 1);
        RecyclerView doses = daily.findViewById(R.id.lsv_medcin);
        Ui.waitFor(() -> ((DailyMedAdapter) doses.getAdapter()).getData().size() == 1);
        Ui.waitFor(() -> doses.findViewHolderForAdapterPosition(0) != null);
        assertEquals("茶碱缓释片", ((TextView) doses.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_medName)).getText().toString());
        // The reading's heart rate of 88 is shown once the latest reading has been fetched.
        Ui.waitFor(() -> "88".equals(((TextView) daily.findViewById(R.id.tv_xinlv)).getText().toString()));
        // The reading's date, 2024-03-01, is shown as month and day.
        assertEquals("03月01日", ((TextView) daily.findViewById(R.id.tv_date)).getText().toString());
    }

    /** The cards of the Daily tab open their screens. */
    @Test
    public void dailyButtonsOpenTheirScreens() {
        rule.login();
        MainActivity main = start(jumpMainIntent(1));
        View daily = page(main, 1);
        // Each button is paired with the screen at the same index of the screens array, so the two
        // arrays must stay the same length and order.
        int[] buttons = {R.id.imgv_xy_info, R.id.progressBar_blood, R.id.linear_device_blood, R.id.linear_xy_text,
                R.id.linear_device, R.id.imgv_fev1_info, R.id.progressBar__fev1, R.id.linear_fev1_text,
                R.id.btn_plan, R.id.linear_add_symptom, R.id.btn_temperature, R.id.imgv_report};
        Class<?>[] screens = {SelfTestBloodOxygenSettingsActivity.class, SelfTestBloodOxygenManualInputActivity.class,
                SelfTestBloodOxygenActivity.class, SelfTestBloodOxygenHistoryActivity.class,
                SelfTestFev1PreNoticeActivity.class, SelfTestFev1SettingsActivity.class,
                SelfTestFev1ManualInputActivity.class, SelfTestFev1HistoryActivity.class,
                UseMedcinPlanActivity.class, UISymptomInfoActivity.class, TemperatureRecordActivity.class, BrzWebActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            assertOpens(main, daily.findViewById(buttons[i]), screens[i]);
        }
    }

    /**
     * The Daily tab's report and the Service tab's 更多专题 open the pages the server builds: the
     * user's readings since he registered, a report a month; every topic, linking to its page.
     */
    @Test
    public void reportAndTopicPagesAreServed() throws Exception {
        String userId = Store.text(rule.login(), "userId");
        // The registration time limits the report: the reading from 2024-02-01 comes before it and
        // is left out. That leaves one February reading and one March reading, with the newest
        // month listed first.
        SpfUser.getInstance().setCurrUserRegisterTime("2024-02-10 09:00:00");
        ox(userId, "2024-02-01 08:00:00");
        ox(userId, "2024-02-20 08:00:00");
        ox(userId, "2024-03-01 08:00:00");
        MainActivity main = start(jumpMainIntent(1));
        page(main, 1).findViewById(R.id.imgv_report).performClick();
        assertTrue(served(main).contains("<ul><li>2024年03月：血氧 1 次</li><li>2024年02月：血氧 1 次</li></ul>"));

        main.findViewById(R.id.tab_service).performClick();
        RecyclerView topics = page(main, 2).findViewById(R.id.recyclerView);
        Ui.waitFor(() -> topics.getAdapter().getItemCount() == 3);
        page(main, 2).findViewById(R.id.linear_zhuanti_more).performClick();
        // Only three topics are expected in the list; each links to its page by news id.
        assertTrue(served(main).contains("<ul><li><a href=\"../html/news/1.html\">认识慢阻肺</a></li>"
                + "<li><a href=\"../html/news/2.html\">吸入装置使用</a></li><li><a href=\"../html/news/4.html\">肺康复</a></li></ul>"));
    }

    /** The page the web screen opened next loads, as the web view asks for it (spaces escaped). */
    private String served(MainActivity main) throws Exception {
        BrzWebActivity web = Ui.next(main, BrzWebActivity.class);
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.web_container)).getChildAt(0);
        // Spaces in the loaded URL are escaped before fetching, since they are not valid in a
        // request URL.
        return FollowScene.page(shadowOf(view).getLastLoadedUrl().replace(" ", "%20"));
    }

    /** Service: the topics and the cards; an unread follow-up message marks the tab and the "my follow" card. */
    @Test
    public void serviceShowsTopicsAndTheFollowUnreadCount() {
        String userId = Store.text(rule.login(), "userId");
        JsonObject msg = new JsonObject();
        msg.addProperty("id", 1);
        msg.addProperty("docId", 9);
        msg.addProperty("acceptId", userId);
        // A lookFlag of "0" marks the message as unread, which is what the red dots react to.
        msg.addProperty("lookFlag", "0");
        msg.addProperty("msgContent", "最近咳嗽好些了吗?");
        rule.server.store.insert("followmsg", msg);

        MainActivity main = start(new Intent(app, MainActivity.class));
        // The red dot on the Service tab shows before the tab is opened, so the count comes from
        // the main screen itself.
        Ui.waitFor(() -> main.findViewById(R.id.tab_service).findViewById(R.id.v_red_dot).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tab_service).performClick();
        assertEquals("服务", text(main, R.id.tv_title));
        View service = page(main, 2);
        RecyclerView topics = service.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> topics.getAdapter().getItemCount() == 3);
        RecyclerView health = service.findViewById(R.id.card_health).findViewById(R.id.recycler_card);
        // The health card's third item, position 2, is the "my follow" card; the wait gives the
        // list time to bind it.
        Ui.waitFor(() -> health.findViewHolderForAdapterPosition(2) != null);
        View follow = health.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("我的跟随", ((TextView) follow.findViewById(R.id.item_title)).getText().toString());
        assertEquals(View.VISIBLE, follow.findViewById(R.id.v_red_dot).getVisibility());
        // the recommended courses of the seed
        RecyclerView courses = service.findViewById(R.id.recycler_session);
        Ui.waitFor(() -> courses.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, service.findViewById(R.id.ll_session).getVisibility());

        // the cards open their screens
        RecyclerView tests = service.findViewById(R.id.card_health_test).findViewById(R.id.recycler_card);
        Ui.waitFor(() -> tests.findViewHolderForAdapterPosition(3) != null);
        // Positions 0 to 3 of the health card open these screens in order.
        Class<?>[] screens = {BingLiActivity.class, UseMedcinPlanActivity.class, FollowupActivity.class, FollowupQuestionActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertOpens(main, health.findViewHolderForAdapterPosition(i).itemView, screens[i]);
        }
        // The first two self-test cards both open the guide screen.
        Class<?>[] testScreens = {SelfTestGuideActivity.class, SelfTestGuideActivity.class, SelfTestBMIInfoActivity.class, SelfTestToolsActivity.class};
        for (int i = 0; i < testScreens.length; i++) {
            assertOpens(main, tests.findViewHolderForAdapterPosition(i).itemView, testScreens[i]);
        }
    }

    /** Me: the user's name and one row per screen of the page, each opening it. */
    @Test
    public void meShowsTheUserAndOpensItsScreens() {
        rule.login();
        MainActivity main = start(new Intent(app, MainActivity.class));
        main.findViewById(R.id.tab_profile).performClick();
        View me = page(main, 3);
        assertEquals("张三", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView rows = me.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (ProfileAdapter.Profile p : ((ProfileAdapter) rows.getAdapter()).getData()) names.add(p.text);
        // Thirteen rows are expected in this order; the list of screens that follows has twelve
        // entries because the last row, logout, is tested on its own.
        assertEquals(List.of("我的订单", "收支明细", "我的医生", "我的设备", "我的咨询", "意见反馈", "我的家人", "修改密码", "检查更新",
                "课程缓存", "数据修复", "用户协议", "退出登录"), names);
        Class<?>[] screens = {WoOrderActivity.class, WoInComeActivity.class, WoDoctorActivity.class, DeviceListActivity.class, ConsultActivity.class,
                FeedBackActivity.class, UIFamilyActivity.class, MulPwdActivity.class, UIUpdateActivity.class,
                CourseCacheActivity.class, DataFixActivity.class, IsuseActivity.class};
        for (int i = 0; i < screens.length; i++) {
            int position = i;
            // Scrolling first makes the RecyclerView bind the row, since rows off screen have no
            // view holder.
            rows.scrollToPosition(position);
            Ui.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
            assertOpens(main, rows.findViewHolderForAdapterPosition(position).itemView, screens[i]);
        }
    }

    /** The Me tab's last row logs out: the login screen shows, and so does the app's next start. */
    @Test
    public void logoutRowOpensTheLoginNowAndAtTheNextStart() {
        rule.login();
        // With privacy confirmed, the guide seen and storage permissions granted, a new
        // SplashActivity is expected to go straight to the login screen.
        SpfUser.getInstance().setPrivacyConfirmed(true).setGuideShowed(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(new Intent(app, MainActivity.class));
        main.findViewById(R.id.tab_profile).performClick();
        RecyclerView rows = page(main, 3).findViewById(R.id.recyclerView);
        int last = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(last);
        Ui.waitFor(() -> rows.findViewHolderForAdapterPosition(last) != null);
        rows.findViewHolderForAdapterPosition(last).itemView.performClick();
        Ui.next(main, UserLoginActivity.class);
        assertTrue(main.isFinishing());
        // A fresh SplashActivity stands in for the app's next start; its next screen must be the
        // login screen.
        Ui.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), UserLoginActivity.class);
    }

    /** A new avatar is uploaded and its path stored on the server and on the phone. */
    @Test
    public void avatarChangeStoresTheUploadedPath() throws Exception {
        JsonObject user = rule.login();
        MainActivity main = start(new Intent(app, MainActivity.class));
        main.findViewById(R.id.tab_profile).performClick();
        page(main, 3).findViewById(R.id.iv_avatar).performClick();
        // Tapping the avatar starts the picture picker; the picker's own screen is not driven.
        assertNotNull(shadowOf(main).getNextStartedActivity());

        // the picker answers with one picture
        File picture = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 × 40 PNG is written so the upload has a real image file to send.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        // The picker's static result listener is called directly with the one picture, as the
        // picker would call it after a choice.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));

        // The user's record on the stub server is read again until the uploaded path appears.
        Ui.waitFor(() -> Store.text(user, "imgStr").startsWith("upload/"));
        assertTrue(Store.text(user, "imgUrl").startsWith("upload/"));
        // The phone keeps the same path as the server.
        assertEquals(Store.text(user, "imgStr"), SpfUser.getInstance().getCurrUserAvatar());
    }

    /** The first sync brings the weather (title bar and popup) and the home screen's ad. */
    @Test
    public void theFirstSyncBringsTheWeatherAndTheAd() {
        rule.login();
        MainActivity main = start(new Intent(app, MainActivity.class));
        // The sync service must have been started before it can be run.
        Ui.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        MedTests.runStartedServices();
        Ui.waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AdDialog));
        Ui.waitFor(() -> "3℃".equals(text(main, R.id.tv_temp)));
        assertEquals("PM 45", text(main, R.id.tv_pm));
        main.findViewById(R.id.ll_left).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("北京", ((TextView) popup.findViewById(R.id.tv_cityName)).getText().toString());
        assertEquals("3℃|PM 45", ((TextView) popup.findViewById(R.id.tv_tempPm)).getText().toString());

        // turned while the ad is up: the screen comes back, and the ad, shown once a day, closes
        MainActivity turned = started.get(0).recreate().get();
        // After the rebuild no AdDialog fragment remains, so the ad is not shown a second time.
        Ui.waitFor(() -> turned.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof AdDialog));
    }

    /** A reply saying the session is gone sends the user back to the login screen. */
    @Test
    public void aLoggedOutReplyOpensTheLogin() {
        String userId = Store.text(rule.login(), "userId");
        // Ending every session of the user on the server makes the main screen's first requests
        // get the logged-out reply.
        rule.server.store.logoutAll(userId);
        MainActivity main = start(new Intent(app, MainActivity.class));
        Ui.waitFor(main::isFinishing);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back once only warns; twice within two seconds leaves. */
    @Test
    public void backTwiceExits() {
        rule.login();
        MainActivity main = start(new Intent(app, MainActivity.class));
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** With reminders on, push is resumed and the planned doses get their alarms; off, push stops. */
    @Test
    public void doseAlarmsAndPushFollowTheNotifySetting() {
        rule.login();
        // The plan comes from the same JSON as the server's records and is saved only on the
        // phone; it has reminders on and two dose times.
        BrzDbMedicinePlan plan = new com.google.gson.Gson().fromJson(plan("沙美特罗替卡松粉吸入剂", true), BrzDbMedicinePlan.class);
        plan.localOperation(app, 0);
        start(new Intent(app, MainActivity.class));
        assertFalse(JPushInterface.isPushStopped(app));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // One alarm is expected for each of the plan's two dose times.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // Reminders off in the user's preferences; the second start of the main screen then stops
        // push.
        DBUser.getInstance().getCurrentUserPref().setNotifyOpen(false);
        start(new Intent(app, MainActivity.class));
        assertTrue(JPushInterface.isPushStopped(app));
    }

    private static void assertOpens(MainActivity main, View button, Class<?> screen) {
        button.performClick();
        // The started screen is read by class name from the next intent the main screen started,
        // which also takes that intent off the queue.
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The intent the app builds to open a tab of the main screen. */
    private Intent jumpMainIntent(int index) {
        // ActivityJump starts the main screen on the application; the shadow captures that intent
        // so the test can build MainActivity with the same extras.
        ActivityJump.jumpMain(app, index);
        return shadowOf(app).getNextStartedActivity();
    }

    /** An SpO2 reading of the user on the server. */
    private void ox(String userId, String time) {
        JsonObject ox = new JsonObject();
        // nanoTime gives each reading its own id, so upsert adds a record each time and does not
        // replace an earlier one.
        ox.addProperty("oxId", System.nanoTime());
        ox.addProperty("ox", 93.0);
        ox.addProperty("heartRate", 88);
        ox.addProperty("createTime", time);
        ox.addProperty("updateTime", time);
        rule.server.store.upsert("ox", "oxId", userId, ox);
    }

    /** A plan running today, taken twice a day (8:00 and 20:00). */
    private static JsonObject plan(String name, boolean remind) {
        JsonObject plan = new JsonObject();
        plan.addProperty("planId", System.nanoTime());
        plan.addProperty("medId", 1005);
        plan.addProperty("medName", name);
        plan.addProperty("medType", "片剂");
        // One day is 86,400,000 ms, so the start is yesterday; the L makes the arithmetic long, so
        // 30 × 86,400,000 = 2,592,000,000 does not overflow an int.
        plan.addProperty("startDay", System.currentTimeMillis() - 86_400_000L);
        plan.addProperty("endDay", System.currentTimeMillis() + 30 * 86_400_000L);
        plan.addProperty("dayCount", 2);
        plan.addProperty("eveDos", "1");
        plan.addProperty("planTime", "8:00,20:00");
        plan.addProperty("isRemind", remind);
        plan.addProperty("urgentType", false);
        return plan;
    }

    private MainActivity start(Intent intent) {
        // setup takes the activity through create, start and resume, so the views and tab pages
        // exist when it returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The screens end with the test, so their bus subscribers don't hear the next test's events. */
    @After
    public void closeScreens() {
        // Every recorded screen is taken through pause, stop and destroy in that order.
        for (ActivityController<MainActivity> controller : started) controller.pause().stop().destroy();
    }

    /** The view of a tab's page once the pager has made it. */
    private static View page(MainActivity main, int position) {
        Fragment[] f = new Fragment[1];
        // The pager's fragments carry the tag "f" followed by their item id, here the tab
        // position. The lambda stores the match in the array so it can be returned once its view
        // exists.
        Ui.waitFor(() -> (f[0] = main.getSupportFragmentManager().findFragmentByTag("f" + position)) != null && f[0].getView() != null);
        return f[0].getView();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
