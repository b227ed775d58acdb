package com.evtara.fgs;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * The package that the React Native host loads: it creates the call and whiteboard modules.
 */
public class BellFgsPackage implements ReactPackage {
  @Override public List<NativeModule> createNativeModules(ReactApplicationContext ctx) {
    return Arrays.asList(new BellFgsModule(ctx), new BellWhiteboardModule(ctx));
  }
}
