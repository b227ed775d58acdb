package com.evtara;

public final class R {
  private R() {}
  public static final class color {
    private color() {}
    public static int colorPrimary=0x7f050031;
    public static int iconBackground=0x7f05006d;
    public static int notification_icon_color=0x7f0503a9;
    public static int splashBackground=0x7f0503b8;
    public static int splashscreen_background=0x7f0503b9;
  }
  public static final class drawable {
    private drawable() {}
    public static int ic_arrow=0x7f07009f;
    public static int ic_clear=0x7f0700a7;
    public static int ic_close=0x7f0700aa;
    public static int ic_color=0x7f0700ab;
    public static int ic_eraser=0x7f0700ac;
    public static int ic_laser=0x7f0700b0;
    public static int ic_launcher_background=0x7f0700b1;
    public static int ic_marker=0x7f0700b5;
    public static int ic_shapes=0x7f0700be;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon=0x7f0700fc;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask=0x7f0700fd;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon=0x7f0700fe;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon=0x7f0700ff;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon=0x7f070100;
    public static int notification_icon=0x7f070108;
    public static int notification_wordmark=0x7f07010e;
    public static int rn_edit_text_material=0x7f070114;
    public static int splashscreen_logo=0x7f070116;
  }
  public static final class integer {
    private integer() {}
    public static int react_native_dev_server_port=0x7f090047;
  }
  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher=0x7f0d0000;
    public static int ic_launcher_foreground=0x7f0d0001;
    public static int ic_launcher_round=0x7f0d0002;
  }
  public static final class raw {
    private raw() {}
    public static int keep=0x7f0f0001;
  }
  public static final class string {
    private string() {}
    public static int app_name=0x7f10001d;
    public static int expo_system_ui_user_interface_style=0x7f10006a;
    public static int gcm_defaultSenderId=0x7f10006f;
    public static int google_api_key=0x7f100070;
    public static int google_app_id=0x7f100071;
    public static int google_crash_reporting_api_key=0x7f100072;
    public static int google_storage_bucket=0x7f100073;
    public static int project_id=0x7f1000f2;
    public static int react_native_dev_server_ip=0x7f1000f4;
  }
  public static final class style {
    private style() {}
    public static int AppTheme=0x7f11000d;
    public static int BellNavDark=0x7f11012c;
    public static int BellNavLight=0x7f11012d;
    public static int Theme_App_SplashScreen=0x7f110263;
  }
}
