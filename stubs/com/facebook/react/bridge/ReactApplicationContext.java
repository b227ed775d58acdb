// Stand-in for React Native's ReactApplicationContext: the app's context, its UI queue and the
// JavaScript modules that the JavaScript side hands in.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

public class ReactApplicationContext extends ContextWrapper {
  private Object jsModule;

  public ReactApplicationContext(Context base) { super(base); }

  /** Posts the work to the main looper. */
  public void runOnUiQueueThread(Runnable work) { new Handler(Looper.getMainLooper()).post(work); }

  /** The JavaScript side sets what receives calls on its modules, such as the event emitter. */
  public void setJSModule(Object module) { jsModule = module; }

  public <T> T getJSModule(Class<T> type) { return type.cast(jsModule); }
}
