/*
 * A JUnit rule that gives each test its own StubServer and publishes its url in the brz.server
 * system property. After the test it waits for app work to end, stops the server, resets the
 * EventBus default instance, and fails the test if any app thread died. login seeds a user both on
 * the server and in the app's local store.
 */
package com.dranotra.dell.brz002;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.io.File;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import custom.wbr.com.libdb.BrzDbUserInfo;
import custom.wbr.com.libdb.DBUser;
import stubserver.Store;
import stubserver.StubServer;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.okhttps.OkNet;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh stand-in server for each test on a free port of this machine and points the app
 * at it through the brz.server setting.
 */
public class ServerRule extends ExternalResource {

    public StubServer server;

    /**
     * The handler writes this list from app threads and the test thread reads it in after, hence a
     * copy-on-write list.
     */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws Throwable {
        // the app's crash handler ends the whole JVM: a thread that dies here fails this test instead
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The server is started before its url is published, since the url carries the port that
        // start chose.
        server = new StubServer(new File("stubs/server/data")).start(0);
        System.setProperty("brz.server", server.url());
    }

    /**
     * A registered user with a complete profile, logged in as the login screen leaves the app: the
     * token in DBUser and the profile stored locally. Returns the server's row of the user.
     */
    public JsonObject login() {
        JsonObject user = new JsonObject();
        user.addProperty("userId", String.valueOf(server.store.newId()));
        user.addProperty("telephone", "13900000001");
        user.addProperty("password", "e14fcd72fc01736928c70c08a0328de5");
        user.addProperty("username", "张三");
        user.addProperty("realname", "张三");
        user.addProperty("sex", "男");
        user.addProperty("birthday", "1960-05-01");
        user.addProperty("height", 170.0);
        user.addProperty("weight", 65.0);
        user.addProperty("sickness", "慢阻肺");
        user.addProperty("province", "北京市");
        user.addProperty("city", "北京市");
        user.addProperty("nickname", "");
        user.addProperty("email", "");
        user.addProperty("imgStr", "");
        user.addProperty("imgUrl", "");
        user.addProperty("validFlag", true);
        server.store.insert("user", user);
        // The token the store issues for the new row goes into DBUser together with the userId as
        // text.
        DBUser.login(Store.text(user, "userId"), server.store.login(user));
        new Gson().fromJson(Store.out(user), BrzDbUserInfo.class).localSave();
        return user;
    }

    @Override
    protected void after() {
        // Settling comes before stopping, so pending calls finish against a live server instead of
        // failing.
        settle();
        server.stop();
        // brz.server stays on the stopped server: work the app left running fails fast here, and
        // never reaches the fixed addresses
        // screens a test left open stay subscribed to the static EventBus: the next test starts with a new one
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            // The field is static, so the object argument is null; clearing it makes the next
            // EventBus.getDefault() build a new bus.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // This check comes last, so the server is stopped and the bus reset even when the test
        // fails here. Only the first crash is attached as the cause.
        if (!crashes.isEmpty()) {
            throw new AssertionError("a thread of the app died", crashes.get(0));
        }
    }

    /**
     * Lets the requests and the background work the app is doing end (at most 10 s); after each
     * test, so that none of it reaches into the next one.
     */
    public void settle() {
        try {
            Field io = ArchTaskExecutor.class.getDeclaredField("mDiskIO");
            io.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) io.get(ArchTaskExecutor.getInstance());
            okhttp3.Dispatcher calls = OkNet.getInstance().getOkHttpClient().dispatcher();
            long end = System.currentTimeMillis() + 10_000;
            // The loop ends once no OkHttp call is running and the disk IO pool is idle with an
            // empty queue, or after 10 s, and then returns without failing.
            while (System.currentTimeMillis() < end && (calls.runningCallsCount() > 0
                    || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())) {
                // Each pass advances the main looper 50 ms so replies posted to the main thread
                // are handled, then sleeps 20 ms of real time for worker threads.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
