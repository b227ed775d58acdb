/*
 * Shows a drawing board, and optionally a toolbar, as separate overlay windows above other apps,
 * and passes strokes both ways between them and JavaScript. The module is the listener for both
 * views: finished local strokes become "onWhiteboardStroke" events, and toolbar actions change the
 * board or close it. JavaScript pushes remote strokes and clears back in. JavaScript-facing
 * methods that touch views post their work to the UI queue thread. The wm, whiteboardView and
 * toolbarView fields are shared across these paths, and a null whiteboardView means no board is
 * open.
 */
package com.evtara.fgs;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class BellWhiteboardModule extends ReactContextBaseJavaModule implements BellWhiteboardView.Listener, BellWhiteboardToolbar.Listener {
    private WindowManager wm; private BellWhiteboardView whiteboardView; private BellWhiteboardToolbar toolbarView;

    public BellWhiteboardModule(ReactApplicationContext context) { super(context); }
    @Override public String getName() { return "BellWhiteboard"; }
    /**
     * The method is blocking and synchronous, so JavaScript receives the boolean as a direct
     * return value; startWhiteboard needs this overlay permission before it can add its windows.
     */
    @ReactMethod(isBlockingSynchronousMethod = true) public boolean checkPermission() { return Settings.canDrawOverlays(getReactApplicationContext()); }
    /**
     * Opens the system overlay-permission screen for this package; FLAG_ACTIVITY_NEW_TASK is
     * needed because the activity is started from an application context.
     */
    @ReactMethod public void requestPermission() { Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getReactApplicationContext().getPackageName())); i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); getReactApplicationContext().startActivity(i); }
    
    @ReactMethod 
    public void startWhiteboard(boolean settingsIsTransparent, boolean showToolbar, boolean showGrip) { 
        getReactApplicationContext().runOnUiQueueThread(() -> { 
            try {
                // Calling start while a board is already open does nothing, so repeated calls do
                // not stack windows.
                if (whiteboardView != null) return; 
                DisplayMetrics metrics = new DisplayMetrics(); 
                WindowManager windowManager = (WindowManager) getReactApplicationContext().getSystemService(Context.WINDOW_SERVICE); 
                windowManager.getDefaultDisplay().getMetrics(metrics); 
                
                // The board covers 85% of each screen dimension; for example, a 1080x2400 screen
                // gives a 918x2040 board.
                int width = (int) (metrics.widthPixels * 0.85); 
                int height = (int) (metrics.heightPixels * 0.85); 
                
                WindowManager.LayoutParams p = new WindowManager.LayoutParams(
                    width, height, 
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE, 
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
                    PixelFormat.TRANSLUCENT
                ); 
                p.gravity = Gravity.CENTER;
                p.x = 0; 
                p.y = 0; 
                
                wm = windowManager;
                whiteboardView = new BellWhiteboardView(getReactApplicationContext()); 
                whiteboardView.setListener(this);
                // The transparency setting is inverted here: the background is white only when the
                // board is not transparent.
                whiteboardView.setWhiteBackground(!settingsIsTransparent);
                whiteboardView.setShowGrip(showGrip);
                whiteboardView.setWindowManager(wm);
                // A refused window leaves no board behind, so a later start can still open one.
                try { wm.addView(whiteboardView, p); } catch (RuntimeException e) { whiteboardView = null; throw e; }

                // The toolbar is its own window; if adding it throws, the board stays on screen
                // and no start event is sent.
                if (showToolbar) { 
                    toolbarView = new BellWhiteboardToolbar(getReactApplicationContext()); 
                    toolbarView.setListener(this);
                    WindowManager.LayoutParams pt = new WindowManager.LayoutParams( 
                      WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 
                      Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE, 
                      WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
                      PixelFormat.TRANSLUCENT
                    ); 
                    // With END|TOP gravity, x is measured in from the right edge, so the toolbar
                    // sits 20 px from the right and 80 px from the top.
                    pt.gravity = Gravity.END | Gravity.TOP;
                    pt.x = 20; 
                    pt.y = 80; 
                    wm.addView(toolbarView, pt); 
                } 
                // The start event fires only after every requested window has been added, and it
                // carries no payload.
                sendEvent("onWhiteboardStart", null); 
            } catch(Exception e) { e.printStackTrace(); }
        }); 
    }

    /**
     * The toolbar is removed before the board; wm is never cleared, so after the first start every
     * stop emits "onWhiteboardStop", even when nothing is open.
     */
    @ReactMethod public void stopWhiteboard() { getReactApplicationContext().runOnUiQueueThread(() -> { try { if (wm != null) { if (toolbarView != null) { wm.removeView(toolbarView); toolbarView = null; } if (whiteboardView != null) { wm.removeView(whiteboardView); whiteboardView = null; } sendEvent("onWhiteboardStop", null); } } catch(Exception e){ e.printStackTrace(); } }); }
    
    @Override public void onStrokeEnd(List<Float> points, int color, float width, String tool) {
        // Points arrive as one flat list of floats and are passed to JavaScript as an array, with
        // the width widened to double.
        WritableMap params = Arguments.createMap(); params.putArray("points", Arguments.fromList(points)); params.putInt("color", color); params.putDouble("width", width); params.putString("tool", tool);
        sendEvent("onWhiteboardStroke", params);
    }
    
    /**
     * The flat JavaScript array is converted to floats on the UI thread, and the stroke is
     * silently dropped if no board is open.
     */
    @ReactMethod public void addRemoteStroke(ReadableArray points, int color, double width, String tool) { getReactApplicationContext().runOnUiQueueThread(() -> { if (whiteboardView != null) { List<Float> pts = new ArrayList<>(); for(int i=0; i<points.size(); i++) pts.add((float) points.getDouble(i)); whiteboardView.addRemoteStroke(pts, color, (float) width, tool); } }); }
    /**
     * Closing from the toolbar goes through the same path as a stop requested by JavaScript.
     */
    @Override public void onClose() { stopWhiteboard(); }
    /**
     * A local clear wipes the board and notifies JavaScript; clearRemote below wipes it without an
     * event, so a clear that arrives from JavaScript is not echoed back.
     */
    @Override public void onClear() { if(whiteboardView != null) whiteboardView.clear(); sendEvent("onWhiteboardClear", null); }
    @Override public void onColorChange(int color) { if(whiteboardView != null) whiteboardView.setStrokeColor(color); }
    @Override public void onToolChange(String tool) { if (whiteboardView != null) { whiteboardView.setTool(tool); } }
    @ReactMethod public void clearRemote() { getReactApplicationContext().runOnUiQueueThread(() -> { if(whiteboardView != null) whiteboardView.clear(); }); }
    @ReactMethod public void setScreenSharing(boolean sharing) {}
    /**
     * Events are emitted through RCTDeviceEventEmitter, and a null params value sends the event
     * with no payload.
     */
    private void sendEvent(String eventName, WritableMap params) { getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params); }
}
