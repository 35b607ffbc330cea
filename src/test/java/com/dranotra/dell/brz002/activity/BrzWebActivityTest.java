/*
 * Robolectric tests of the web article screen: a news page loaded from the stub server, related
 * articles listed under it, and sharing to WeChat. recordWeChat puts a WeChat processor into the
 * LoaderFactory singleton whose IWXAPI is a dynamic proxy recording each sendReq, so the outgoing
 * share request is the end point each test checks. restoreWx writes null back after every test so
 * the replacement never leaks into the next one. Articles are rows of the store's information
 * table written by article().
 */
package com.dranotra.dell.brz002.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotra.dell.baseimpl.WxImpl;
import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;
import com.dranotra.dell.brz002.Ui;
import com.dranotra.dell.brz002.dialog.ShareDialog;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.base.wx.WxProcessor;

@RunWith(RobolectricTestRunner.class)
public class BrzWebActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** What was handed to WeChat (the WeChat app isn't here: the request is where the path ends). */
    private final List<BaseReq> sentToWeChat = new ArrayList<>();

    /** The app's WeChat processor, its WeChat API recording the requests instead of reaching the app. */
    private void recordWeChat() throws Exception {
        // The proxy answers every IWXAPI method. sendReq calls are recorded, methods returning
        // primitive boolean get FALSE, because a null return would throw NullPointerException when
        // unboxed, and all others return null.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sentToWeChat.add((BaseReq) args[0]);
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        // Only getApi is overridden; the rest of WxImpl's behaviour is kept, so the share code
        // runs as in the app up to the API call.
        setWx(new WxImpl() {
            @Override
            public IWXAPI getApi(Context context) {
                return api;
            }
        });
    }

    private static void setWx(WxProcessor wx) throws Exception {
        // The private field is set by reflection on the singleton instance; if it is renamed,
        // getDeclaredField throws NoSuchFieldException and every share test fails in recordWeChat.
        Field field = LoaderFactory.class.getDeclaredField("mWxProcessor");
        field.setAccessible(true);
        field.set(LoaderFactory.getInstance(), wx);
    }

    @After
    public void restoreWx() throws Exception {
        // @After runs even when a test fails, so the processor is cleared in every case.
        setWx(null);
    }

    /** An article the back office publishes (table "information"). */
    private void article(long id, String title, String label, String createTime) {
        JsonObject row = new JsonObject();
        row.addProperty("informationId", id);
        row.addProperty("title", title);
        row.addProperty("label", label);
        // url1 is a path relative to the server, joined to the server's address when the page
        // loads.
        row.addProperty("url1", "html/news/" + id + ".html");
        row.addProperty("createTime", createTime);
        rule.server.store.insert("information", row);
    }

    @Test
    public void readsAnArticleSeesSimilarOnesAndSharesItToAWeChatFriend() throws Exception {
        rule.login();
        recordWeChat();
        // All four share one label. The opened article is excluded from its own list, and the last
        // one was published after the opened article's time, so only the middle two should be
        // listed, the newer first.
        article(701, "吸入装置怎么选", "吸入装置", "2024-01-20 16:00:00");
        article(702, "气雾剂要摇匀", "吸入装置", "2024-01-18 11:00:00");
        article(703, "粉雾剂吸气要快", "吸入装置", "2024-01-08 10:30:00");
        article(704, "以后的文章", "吸入装置", "2024-02-01 09:00:00");
        // a news item of the feed, as Home opens it
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent carries the id, title, relative url, label, summary and publication time as a
        // stamp; the stamp is parsed with the same pattern as the rows' createTime, so the
        // "published by then" cut compares like with like.
        home.startActivity(BrzWebActivity.jumpNewsIntent(home, 701, "吸入装置怎么选", "html/news/701.html", "吸入装置",
                "选对装置才能吸进去", TimeUtils.time2Stamp("2024-01-20 16:00:00", "yyyy-MM-dd HH:mm:ss")));
        BrzWebActivity web = Ui.next(home, BrzWebActivity.class);

        // The WebView is added at runtime as the first child of web_container, so it is reached by
        // position rather than by id.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(R.id.web_container)).getChildAt(0);
        String url = rule.server.url() + "/html/news/701.html";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // the page has loaded (there is no web engine here to load it)
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);

        // below the article: the other news sharing a label with it, published by then, newest first
        RecyclerView similar = web.findViewById(R.id.recyclerView);
        Ui.waitFor(() -> similar.getVisibility() == View.VISIBLE && MeTabViews.shows(similar, 2, R.id.item_title));
        assertEquals("气雾剂要摇匀", ((TextView) similar.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
        assertEquals("粉雾剂吸气要快", ((TextView) similar.getChildAt(1).findViewById(R.id.item_title)).getText().toString());
        assertEquals(View.VISIBLE, web.findViewById(R.id.tv_other_news_title).getVisibility());

        web.findViewById(R.id.iv_toolbar_right).performClick();
        // The share sheet is a fragment added under the tag "web" and its view appears only after
        // the transaction commits, hence the wait.
        Ui.waitFor(() -> share(web) != null && share(web).getView() != null);
        share(web).getView().findViewById(R.id.tv_share_wx).performClick();

        assertEquals(1, sentToWeChat.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sentToWeChat.get(0);
        // WXSceneSession is a chat with one friend; the moments test below checks WXSceneTimeline
        // instead.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // the title the page itself carries
        assertEquals(webView.getTitle(), req.message.title);
        assertEquals("选对装置才能吸进去", req.message.description);
        // Sharing dismisses the sheet, so the fragment leaves the manager.
        Ui.waitFor(() -> share(web) == null);
    }

    private static ShareDialog share(BrzWebActivity web) {
        // Returns null when no fragment, or a fragment of another kind, has the tag, so callers
        // can poll it.
        Fragment f = web.getSupportFragmentManager().findFragmentByTag("web");
        return f instanceof ShareDialog ? (ShareDialog) f : null;
    }

    @Test
    public void sharesToTheMoments() throws Exception {
        rule.login();
        recordWeChat();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // A banner intent carries only a title and a full url, with no label, time or summary.
        home.startActivity(BrzWebActivity.jumpBannerIntent(home, "春季活动", "http://example.org/a.html"));
        BrzWebActivity web = Ui.next(home, BrzWebActivity.class);
        web.findViewById(R.id.iv_toolbar_right).performClick();
        Ui.waitFor(() -> share(web) != null && share(web).getView() != null);
        share(web).getView().findViewById(R.id.tv_share_circle).performClick();

        assertEquals(1, sentToWeChat.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sentToWeChat.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://example.org/a.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("春季活动", req.message.title);
        // an article without a summary is shared with the default line
        assertEquals("过来看看吧", req.message.description);
    }
}
