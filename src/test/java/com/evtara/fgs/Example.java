/*
 * Uses the same hand-offs as the tests: queued service starts are delivered through a
 * ServiceController, and the main looper is drained after each whiteboard call. Results are
 * printed instead of asserted.
 */
package com.evtara.fgs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * The README's start, run under Robolectric: it does the React Native host's part, starts and
 * stops a call with the title and message given as -Dtitle and -Dmessage, then opens and closes
 * the whiteboard, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
  @Test public void run() {
    Application app = RuntimeEnvironment.getApplication();
    ReactApplicationContext ctx = new ReactApplicationContext(app);
    // Every event the modules send to JavaScript is printed; a null payload prints the name alone.
    ctx.setJSModule((RCTDeviceEventEmitter) (name, data) -> System.out.println("JS event: " + name + (data == null ? "" : " " + data)));
    List<NativeModule> modules = new BellFgsPackage().createNativeModules(ctx);
    BellFgsModule calls = (BellFgsModule) modules.get(0);
    BellWhiteboardModule board = (BellWhiteboardModule) modules.get(1);

    // An unset -D property passes null, which gives the service's default title and text, as
    // CallJobsTest checks.
    calls.startCall(System.getProperty("title"), System.getProperty("message"));
    ServiceController<BellCallService> service =
        Robolectric.buildService(BellCallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    Notification n = shadowOf(service.get()).getLastForegroundNotification();
    System.out.println("Notification title: " + n.extras.getString(Notification.EXTRA_TITLE));
    System.out.println("Notification text: " + n.extras.getString(Notification.EXTRA_TEXT));
    calls.stopCall();
    // stopCall only queues a start; delivering it with startId 2 is what lets the service stop
    // itself.
    service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    System.out.println("Service stopped: " + shadowOf(service.get()).isStoppedBySelf());

    board.startWhiteboard(false, true, true);
    // Window work is posted to the main looper, so it has to be drained before the next call.
    shadowOf(Looper.getMainLooper()).idle();
    board.stopWhiteboard();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
