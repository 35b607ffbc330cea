package com.dranotra.dell.brz002;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.io.File;
import java.lang.reflect.Field;

import custom.wbr.com.libdb.BrzDbUserInfo;
import custom.wbr.com.libdb.DBUser;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Starts a fresh stand-in server for each test on a free port of this machine and points the app
 * at it through the brz.server setting.
 */
public class ServerRule extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Throwable {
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
        user.addProperty("password", "e10adc3949ba59abbe56e057f20f883e");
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
        DBUser.login(Store.text(user, "userId"), server.store.login(user));
        new Gson().fromJson(Store.out(user), BrzDbUserInfo.class).localSave();
        return user;
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("brz.server");
        // screens a test left open stay subscribed to the static EventBus: the next test starts with a new one
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
