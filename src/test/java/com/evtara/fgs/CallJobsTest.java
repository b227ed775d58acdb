/*
 * Robolectric tests that get both modules through BellFgsPackage and call the call module's
 * methods. Robolectric records service starts instead of running them, so each test hands the
 * queued start intent to a BellCallService it builds itself. The tests then read the foreground
 * notification or the stop state from the service's shadow. The last test covers the whiteboard
 * module's overlay-permission check and the settings screen it opens.
 */
package com.evtara.fgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.provider.Settings;

import com.evtara.R;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private BellFgsModule calls;
  private BellWhiteboardModule board;

  @Before public void loadPackage() {
    List<NativeModule> modules = new BellFgsPackage().createNativeModules(new ReactApplicationContext(app));
    // The indexes follow the package's list order: call module first, whiteboard module second.
    calls = (BellFgsModule) modules.get(0);
    board = (BellWhiteboardModule) modules.get(1);
  }

  /** Delivers the next start that the app asked for to the service, as Android would. */
  private ServiceController<BellCallService> deliver() {
    // Calls create before startCommand, in the order Android uses, with startId 1. Each call takes
    // the oldest queued start, so a second call delivers the next one.
    return Robolectric.buildService(BellCallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
  }

  private static void assertShows(Notification n, String title, String text) {
    assertEquals(BellCallService.CHANNEL_ID, n.getChannelId());
    assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
  }

  @Test public void startCallShowsTheCallNotificationInTheForeground() {
    calls.startCall("Анна", "Звонок по работе");
    Notification n = shadowOf(deliver().get()).getLastForegroundNotification();
    assertShows(n, "Анна", "Звонок по работе");
    // The small icon must be the app's notification drawable; the large icon only has to be
    // present.
    assertEquals(R.drawable.notification_icon, n.getSmallIcon().getResId());
    assertNotNull(n.getLargeIcon());
  }

  @Test public void missingExtrasOrIntentShowTheDefaults() {
    // Null title and message must fall back to the service's built-in texts.
    calls.startCall(null, null);
    assertShows(shadowOf(deliver().get()).getLastForegroundNotification(), "Bell", "Идёт видеозвонок");
    // A service started with no intent at all must show the same defaults.
    BellCallService s = Robolectric.buildService(BellCallService.class, null).create().startCommand(0, 1).get();
    assertShows(shadowOf(s).getLastForegroundNotification(), "Bell", "Идёт видеозвонок");
  }

  @Test public void stopCallTakesTheServiceOutOfTheForegroundAndStopsIt() {
    calls.startCall("Анна", "Звонок");
    ServiceController<BellCallService> running = deliver();
    calls.stopCall();
    // stopCall queues another start for the same service, delivered here with startId 2.
    running.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    assertTrue(shadowOf(running.get()).isForegroundStopped());
    assertTrue(shadowOf(running.get()).isStoppedBySelf());
  }

  @Test public void stopMediaProjectionIsSkippedWithoutTheWebRtcService() {
    calls.stopMediaProjection();
    // No screen-capture service is running in the test, so nothing may be asked to stop.
    assertNull(shadowOf(app).getNextStoppedService());
  }

  @Test public void overlayPermissionIsCheckedAndRequested() {
    // Robolectric reports the overlay permission as missing until ShadowSettings grants it.
    assertFalse(board.checkPermission());
    ShadowSettings.setCanDrawOverlays(true);
    assertTrue(board.checkPermission());
    board.requestPermission();
    Intent i = shadowOf(app).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, i.getAction());
    // A "package:" URI naming the app, so settings opens this app's entry.
    assertEquals("package:com.evtara", i.getDataString());
    // NEW_TASK is required because the activity is started from an application context, not from
    // an activity.
    assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }
}
