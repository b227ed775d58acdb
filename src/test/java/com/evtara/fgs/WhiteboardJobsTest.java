/*
 * Robolectric tests that drive the whiteboard module and its overlay windows with native graphics,
 * so drawn pixels can be read back. Events sent to JavaScript are recorded in order in events,
 * with the last payload kept for field checks. window() finds attached overlays through the shadow
 * window manager. Each step drains the main looper because module work is posted there. Touches go
 * straight to dispatchTouchEvent, and board colors are checked by rendering the view into a
 * bitmap.
 */
package com.evtara.fgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardJobsTest {
  private final ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
  private final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
  private final List<String> events = new ArrayList<>();
  private WritableMap lastPayload;
  private BellWhiteboardModule module;

  @Before public void loadPackage() {
    // Every payload in these tests is a WritableMap, so the cast holds.
    ctx.setJSModule((RCTDeviceEventEmitter) (name, data) -> { events.add(name); lastPayload = (WritableMap) data; });
    module = (BellWhiteboardModule) new BellFgsPackage().createNativeModules(ctx).get(1);
  }

  private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  private List<View> windows() { return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews(); }

  /**
   * Returns the first attached window of that type, or null when there is none.
   */
  private <T extends View> T window(Class<T> type) {
    for (View v : windows()) if (type.isInstance(v)) return type.cast(v);
    return null;
  }

  /**
   * Returns null when the start added no board window.
   */
  private BellWhiteboardView open() {
    module.startWhiteboard(false, true, true);
    idle();
    return window(BellWhiteboardView.class);
  }

  private static void touch(View v, int action, float x, float y) {
    // Down time, event time and meta state are all zero; the view only reads the action and
    // position.
    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    idle();
  }

  /**
   * Three points: down at x0, a move at the midpoint, and up at x1. A swipe from 10 to 110 at y
   * 100 gives 10,100, 60,100, 110,100.
   */
  private static void swipe(View v, float x0, float y, float x1) {
    touch(v, MotionEvent.ACTION_DOWN, x0, y);
    touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
    touch(v, MotionEvent.ACTION_UP, x1, y);
  }

  private static int pixel(View v, int x, int y) {
    // Draws the whole view fresh, background and grip included, so the pixel is what the user
    // would see.
    Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(bm));
    return bm.getPixel(x, y);
  }

  private void click(String button) {
    // Buttons are found by the id tag the toolbar set on each one.
    window(BellWhiteboardToolbar.class).findViewWithTag(button).performClick();
    idle();
  }

  /** The tool that the next local stroke carries. */
  private Object nextStrokeTool(BellWhiteboardView v) { swipe(v, 20, 200, 120); return lastPayload.get("tool"); }

  @Test public void startAddsBoardAndToolbarOnceAndEmitsStart() {
    BellWhiteboardView v = open();
    int width = ctx.getResources().getDisplayMetrics().widthPixels;
    // The board is 85% of the screen width, truncated: 1080 px gives 918.
    assertEquals((int) (width * 0.85), v.getLayoutParams().width);
    assertEquals(2, windows().size());
    // A second start while open must add no windows and send no second start event.
    module.startWhiteboard(false, true, true);
    idle();
    assertEquals(2, windows().size());
    assertEquals(Arrays.asList("onWhiteboardStart"), events);
  }

  @Test public void startWithoutOverlayPermissionOpensTheBoardOnceItIsGranted() {
    // Like Android, refuse overlay windows while the permission is missing.
    WindowManager guarded = (WindowManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WindowManager.class}, (proxy, m, args) -> {
      // Refuses overlay windows the same way Android does while the permission is missing.
      if (m.getName().equals("addView") && !Settings.canDrawOverlays(ctx)) throw new WindowManager.BadTokenException("permission denied");
      return m.invoke(wm, args);
    });
    ReactApplicationContext host = new ReactApplicationContext(new ContextWrapper(ctx) {
      @Override public Object getSystemService(String name) { return Context.WINDOW_SERVICE.equals(name) ? guarded : super.getSystemService(name); }
    });
    // Shares the recording emitter, so events still captures this module's output.
    host.setJSModule(ctx.getJSModule(RCTDeviceEventEmitter.class));
    module = (BellWhiteboardModule) new BellFgsPackage().createNativeModules(host).get(1);
    // The refused start leaves no board window.
    assertNull(open());
    ShadowSettings.setCanDrawOverlays(true);
    // After the permission is granted, a second start must succeed; the failed start sent no
    // event, so only one start is recorded.
    open();
    assertEquals(2, windows().size());
    assertEquals(Arrays.asList("onWhiteboardStart"), events);
  }

  @Test public void stopRemovesBothWindowsAndEmitsStop() {
    open();
    module.stopWhiteboard();
    idle();
    assertTrue(windows().isEmpty());
    // Index 1 follows the onWhiteboardStart event.
    assertEquals("onWhiteboardStop", events.get(1));
  }

  @Test public void touchStrokeEmitsItsPointsColorWidthAndTool() {
    swipe(open(), 10, 100, 110);
    assertEquals("onWhiteboardStroke", events.get(1));
    // Points are raw view pixels, with no density scaling.
    assertEquals(Arrays.asList(10f, 100f, 60f, 100f, 110f, 100f), lastPayload.get("points"));
    assertEquals(0xFFFF0000, lastPayload.get("color"));
    // 4.0 is the marker's 4 dp at the test display's density of 1.
    assertEquals(4.0, lastPayload.get("width"));
    assertEquals("marker", lastPayload.get("tool"));
  }

  @Test public void remoteStrokeIsDrawnOnlyOnAnOpenBoard() {
    List<Float> line = Arrays.asList(10f, 100f, 200f, 100f);
    // Sent before any board exists, so this stroke must be dropped rather than kept for later.
    module.addRemoteStroke(Arguments.fromList(line), 0xFF0000FF, 6, "marker");
    idle();
    BellWhiteboardView v = open();
    // Still white after opening, which proves the first stroke was not kept.
    assertEquals(Color.WHITE, pixel(v, 100, 100));
    module.addRemoteStroke(Arguments.fromList(line), 0xFF0000FF, 6, "marker");
    idle();
    assertEquals(0xFF0000FF, pixel(v, 100, 100));
  }

  @Test public void clearRemoteEmptiesTheBoardSilently() {
    BellWhiteboardView v = open();
    swipe(v, 10, 100, 110);
    module.clearRemote();
    idle();
    assertEquals(Color.WHITE, pixel(v, 60, 100));
    // Only start and stroke are recorded; clearRemote sends nothing back.
    assertEquals(2, events.size());
  }

  @Test public void eraserClearsStrokesAndLaserFades() {
    BellWhiteboardView v = open();
    module.addRemoteStroke(Arguments.fromList(Arrays.asList(10f, 100f, 200f, 100f)), 0xFF0000FF, 6, "marker");
    // A 24 px eraser from x 50 to 70, drawn after the blue line, clears the line around x 60.
    module.addRemoteStroke(Arguments.fromList(Arrays.asList(50f, 100f, 70f, 100f)), 0xFF000000, 24, "eraser");
    module.addRemoteStroke(Arguments.fromList(Arrays.asList(10f, 150f, 200f, 150f)), 0xFF00FF00, 6, "laser");
    idle();
    // The background shows through where the eraser cleared the stroke layer, while the line stays
    // blue at x 100.
    assertEquals(Color.WHITE, pixel(v, 60, 100));
    assertEquals(0xFF0000FF, pixel(v, 100, 100));
    assertNotEquals(Color.WHITE, pixel(v, 100, 150));
    // Two seconds is past the one-second fade, and the frames that onDraw requests let the laser
    // be removed.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(Color.WHITE, pixel(v, 100, 150));
  }

  @Test public void draggingTheGripMovesTheBoardWindow() {
    BellWhiteboardView v = open();
    // y 10 at the top center lies inside the grip bar.
    float x = v.getWidth() / 2f;
    touch(v, MotionEvent.ACTION_DOWN, x, 10);
    touch(v, MotionEvent.ACTION_MOVE, x + 40, 40);
    touch(v, MotionEvent.ACTION_UP, x + 40, 40);
    WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
    // The finger moved by +40 and +30, so the window, starting at 0,0, ends at 40,30.
    assertEquals(40, p.x);
    assertEquals(30, p.y);
    // Only the start event: a grip drag must not report a stroke.
    assertEquals(1, events.size());
  }

  @Test public void clearButtonEmptiesTheBoardAndEmitsClear() {
    BellWhiteboardView v = open();
    swipe(v, 10, 100, 110);
    click("clear");
    assertEquals(Color.WHITE, pixel(v, 60, 100));
    // Events are start, stroke, clear, in that order.
    assertEquals("onWhiteboardClear", events.get(2));
  }

  @Test public void closeButtonRemovesBothWindowsAndEmitsStop() {
    open();
    click("close");
    assertTrue(windows().isEmpty());
    assertEquals("onWhiteboardStop", events.get(1));
  }

  @Test public void pickedSwatchColorsTheNextStrokeAndPaddingDismisses() {
    BellWhiteboardView v = open();
    click("colors");
    // A touch on a swatch picks it and closes the flyout in the same step.
    touch(window(BellFlyoutView.class), MotionEvent.ACTION_DOWN, 64, 25); // c_blue, second cell
    assertNull(window(BellFlyoutView.class));
    swipe(v, 20, 200, 120);
    assertEquals(0xFF0000FF, lastPayload.get("color"));
    click("colors");
    // A touch in the corner padding closes the flyout without a pick, so the color stays blue.
    touch(window(BellFlyoutView.class), MotionEvent.ACTION_DOWN, 2, 2);
    assertNull(window(BellFlyoutView.class));
    swipe(v, 20, 200, 120);
    assertEquals(0xFF0000FF, lastPayload.get("color"));
  }

  @Test public void toolButtonsAndShapesSetTheNextStrokesTool() {
    BellWhiteboardView v = open();
    for (String tool : new String[]{"eraser", "laser", "arrow", "marker"}) {
      // Each tool button must set the tool that the next local stroke carries.
      click(tool);
      assertEquals(tool, nextStrokeTool(v));
    }
    click("shapes");
    touch(window(BellFlyoutView.class), MotionEvent.ACTION_DOWN, 64, 25); // circle, second cell
    assertEquals("circle", nextStrokeTool(v));
    BellWhiteboardToolbar bar = window(BellWhiteboardToolbar.class);
    // After a circle is picked, markActive highlights the shapes button and not marker.
    assertNotEquals(((ColorDrawable) bar.findViewWithTag("shapes").getBackground()).getColor(),
        ((ColorDrawable) bar.findViewWithTag("marker").getBackground()).getColor());
  }

  @Test public void unknownColorIdFallsBackToOpaqueRed() {
    // Building the flyout directly checks colorFor without opening any window.
    assertEquals(0xFFFF0000, new BellFlyoutView(ctx, "colors", "c_red").colorFor("c_teal"));
  }
}
