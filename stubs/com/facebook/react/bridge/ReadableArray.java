// Stand-in for React Native's ReadableArray: a JavaScript array as Java reads it.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class ReadableArray extends ArrayList<Object> {
  public ReadableArray(List<?> values) { super(values); }

  public double getDouble(int index) { return ((Number) get(index)).doubleValue(); }
}
