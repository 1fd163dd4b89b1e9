/*
 * A single test of FirebaseService push handling, which calls onMessageReceived directly and
 * counts the notifications posted. A "message" push with version_code 6608 posts nothing, while
 * the same push with 6607 posts one notification whose title is the push's title. The notification
 * permission is granted first, so an empty notification list reflects the version check and not a
 * missing permission.
 */
package com.renneza.quatavo.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void pushMessageShownOnlyForThisVersion() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        FirebaseService service = Robolectric.setupService(FirebaseService.class);
        service.onMessageReceived(message("6608"));
        assertEquals(0, shadowOf(notifications).size());
        service.onMessageReceived(message("6607"));
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Scan now", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
    }

    /**
     * Wraps the data keys type, version_code, title and content in a RemoteMessage, so each call
     * differs only in its version code.
     */
    private static RemoteMessage message(String versionCode) {
        Bundle data = new Bundle();
        data.putString("type", "message");
        data.putString("version_code", versionCode);
        data.putString("title", "Scan now");
        data.putString("content", "A new scan is ready");
        return new RemoteMessage(data);
    }
}
