// Stand-in for React Native's WritableMap: a JavaScript object built in Java, read by name.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableMap extends HashMap<String, Object> {
  public void putArray(String key, ReadableArray value) { put(key, value); }
  public void putInt(String key, int value) { put(key, value); }
  public void putDouble(String key, double value) { put(key, value); }
  public void putString(String key, String value) { put(key, value); }
}
