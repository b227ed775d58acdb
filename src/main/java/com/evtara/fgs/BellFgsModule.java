/*
 * Exposes call control to React Native under the name "BellFgsModule". startCall and stopCall
 * drive BellCallService through intents, and stopCall also stops a screen-share service that is
 * resolved by class name. Every method swallows its exceptions, so JavaScript never sees a
 * failure.
 */
package com.evtara.fgs;

import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class BellFgsModule extends ReactContextBaseJavaModule {

  public BellFgsModule(ReactApplicationContext ctx) { super(ctx); }

  @NonNull
  @Override public String getName() { return "BellFgsModule"; }

  @ReactMethod
  public void startCall(String title, String message) {
    try {
      Intent i = new Intent(getReactApplicationContext(), BellCallService.class);
      i.putExtra("title", title);
      i.putExtra("message", message);
      // From API 26 a background start must use startForegroundService, and the service must then
      // call startForeground, which BellCallService.onStartCommand does.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        getReactApplicationContext().startForegroundService(i);
      } else {
        getReactApplicationContext().startService(i);
      }
    } catch (Exception ignored) {}
  }

  @ReactMethod
  public void stopCall() {
    try {
      Intent i = new Intent(getReactApplicationContext(), BellCallService.class);
      // The "STOP" action goes through startService; if the service is not running, this creates
      // it only so that it can stop itself at once.
      i.setAction("STOP");
      getReactApplicationContext().startService(i);
    } catch (Exception ignored) {}
    // Пробуем остановить и сервис демонстрации экрана
    stopMediaProjection();
  }

  @ReactMethod
  public void stopMediaProjection() {
    try {
      // The class is loaded by reflection, so no compile-time reference to it is needed; a
      // ClassNotFoundException is ignored like any other failure.
      Class<?> cls = Class.forName("com.oney.WebRTCModule.MediaProjectionService");
      Intent i = new Intent(getReactApplicationContext(), cls);
      getReactApplicationContext().stopService(i);
    } catch (Exception ignored) {}
  }
}
