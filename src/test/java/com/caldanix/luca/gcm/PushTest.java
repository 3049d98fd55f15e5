/*
 * Sends JPush broadcast intents to the app under Robolectric and checks what its receiver does:
 * which tags it sets, which registration id it saves and uploads, and which screens an opened
 * notification starts. send broadcasts and then settles 50 ms so the receiver has run before
 * assertions; awaitTags polls up to 5000 ms for an exact tag set. The registration id comes from
 * the jpush_stub preferences file, and the test relies on removing its registration_id to make the
 * next REGISTRATION carry a changed id.
 */
package com.caldanix.luca.gcm;

import android.app.Application;
import android.content.Intent;

import com.caldanix.luca.TestServer;
import com.ixletro.engine.util.SettingPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import apiserver.ApiServer;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void send(String action, String extra) throws Exception {
        // setPackage limits the broadcast to receivers in the app's own package.
        app.sendBroadcast(new Intent("cn.jpush.android.intent." + action).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        TestServer.settle(50);
    }

    private void awaitTags(String... tags) throws Exception {
        // Sets are compared, so tag order does not matter but an extra or missing tag keeps the
        // poll waiting.
        TestServer.await(() -> JPushInterface.getTags(app).equals(new HashSet<>(Arrays.asList(tags))), 5000);
    }

    @Test
    public void registrationSavesIdUploadsItWhenChangedAndSetsTags() throws Exception {
        ApiServer server = TestServer.start();
        // the app's start sent REGISTRATION: logged out, the id is saved and not uploaded
        awaitTags("google_all", "google_nologin", "google_novip");
        String id = JPushInterface.getRegistrationID(app);
        assertEquals(id, SettingPrefs.getSetting("GCM_PUSH_TOKEN", ""));

        String token = TestServer.login(server);
        server.setVip(token, true);
        // CONNECTION recomputes tags from login and VIP state; the id saved while logged out is
        // not uploaded then, so the server's push id stays empty.
        send("CONNECTION", null);
        awaitTags("google_all", "google_loginok", "google_vipuser");
        assertEquals("", server.pushId(token));

        // Removing the key before REGISTRATION makes the id differ from the saved one, which is
        // the case that triggers an upload.
        app.getSharedPreferences("jpush_stub", 0).edit().remove("registration_id").commit();
        send("REGISTRATION", null);
        String newId = JPushInterface.getRegistrationID(app);
        TestServer.await(() -> server.pushId(token).equals(newId), 5000);
        assertEquals(newId, SettingPrefs.getSetting("GCM_PUSH_TOKEN", ""));

        // an upload that fails (server down) is sent again at the next connection
        server.stop();
        app.getSharedPreferences("jpush_stub", 0).edit().remove("registration_id").commit();
        send("REGISTRATION", null);
        // With the server stopped this upload fails; the settle gives the failed attempt time to
        // finish before a new server starts.
        TestServer.settle(500);
        // A fresh server and login hold no push id, so seeing lastId there proves the failed
        // upload was retried on CONNECTION.
        ApiServer server2 = TestServer.start();
        String token2 = TestServer.login(server2);
        send("CONNECTION", null);
        String lastId = JPushInterface.getRegistrationID(app);
        TestServer.await(() -> server2.pushId(token2).equals(lastId), 5000);
    }

    private String opened(String extra) throws Exception {
        send("NOTIFICATION_OPENED", extra);
        StringBuilder s = new StringBuilder();
        // Drains every activity the broadcast started, stopping when getNextStartedActivity
        // returns null.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // An intent without extras prints null, giving entries such as ".HomeActivitynull ".
            s.append(i.getComponent().getShortClassName()).append(i.getExtras()).append(' ');
        }
        return s.toString();
    }

    /**
     * Type 0, type 9, an extra without a type and a null extra all start only HomeActivity, once
     * per broadcast.
     */
    @Test
    public void openedNotificationOpensHomeAndTheScreenOfItsType() throws Exception {
        // the last started comes first
        assertEquals(".HomeActivitynull .HomeActivitynull .HomeActivitynull .HomeActivitynull ",
                opened("{\"type\":\"0\"}") + opened(null) + opened("{\"type\":\"9\"}") + opened("{\"title\":\"T\"}"));
        assertEquals(".activity.web.WebActivityBundle[{url=http://u, title=T}] .HomeActivitynull ",
                opened("{\"type\":\"1\",\"title\":\"T\",\"url\":\"http://u\"}"));
        assertEquals(".activity.look.QuestionIntroActivityBundle[{id=12}] .HomeActivitynull ",
                opened("{\"type\":\"2\",\"id\":\"12\"}"));
        assertEquals(".activity.wenwen.AskDetailActivityBundle[{ID=7, ISOK=true}] .HomeActivitynull ",
                opened("{\"type\":\"3\",\"id\":\"7\"}"));
        assertEquals(".activity.mine.FortuneActivitynull .HomeActivitynull ", opened("{\"type\":\"4\"}"));
        // Received messages, received notifications and rich push callbacks start no screen, even
        // with a type that would open one.
        send("MESSAGE_RECEIVED", "{\"type\":\"1\"}");
        send("NOTIFICATION_RECEIVED", "{\"type\":\"1\"}");
        send("ACTION_RICHPUSH_CALLBACK", "{\"type\":\"1\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
