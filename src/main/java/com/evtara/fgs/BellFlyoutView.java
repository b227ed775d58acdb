/*
 * Draws a small popup grid entirely on a canvas and shows it in its own overlay window, with
 * either nine color swatches or two shape icons. The constructor fixes ids, colors and the column
 * count from the mode. onMeasure sizes the view from that grid, onSizeChanged lays out one
 * rectangle per id, onTouchEvent maps a finger-down to an id and reports it through the Listener,
 * and onDraw paints the same rectangles with the activeId cell highlighted. createAndAttach builds
 * the view and adds it to the WindowManager at the given offsets.
 */
package com.evtara.fgs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class BellFlyoutView extends View {

  public interface Listener {
    void onPick(String id);
    void onDismiss();
  }

  private Listener listener;
  /**
   * ids, items and, in color mode, colors are parallel arrays: index i in each one refers to the
   * same grid cell.
   */
  private final String[] ids;
  private final int cols;
  /**
   * These are pixel sizes, converted from dp using the display density in the constructor.
   */
  private float swatch, gap, padding;
  private final RectF[] items;
  private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint activeBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final String activeId;
  /**
   * This field is null in shape mode, and onDraw uses that null to draw icons instead of swatches.
   */
  private final int[] colors;

  public BellFlyoutView(Context ctx, String mode, String activeId) {
    super(ctx);
    float d = getResources().getDisplayMetrics().density;
    swatch = 34 * d; gap = 5 * d; padding = 8 * d;
    this.activeId = activeId;
    // Any mode other than "colors", including null, produces the two-cell shape grid.
    if ("colors".equals(mode)) {
      ids = new String[]{"c_red","c_blue","c_green","c_yellow","c_orange","c_black","c_gray","c_pink","c_brown"};
      colors = new int[]{ 0xFFFF0000, 0xFF0000FF, 0xFF00FF00, 0xFFFFFF00,
        Color.parseColor("#FFA500"), 0xFF000000, 0xFF888888, Color.parseColor("#FF69B4"), Color.parseColor("#8B4513") };
      cols = 3;
    } else {
      ids = new String[]{"rect","circle"}; colors = null; cols = 2;
    }
    items = new RectF[ids.length]; for (int i=0;i<ids.length;i++) items[i] = new RectF();
    bgPaint.setColor(0xE61E293B); bgPaint.setStyle(Paint.Style.FILL);
    activeBgPaint.setColor(0x663B82F6); activeBgPaint.setStyle(Paint.Style.FILL);
    ringPaint.setColor(0xFFFFFFFF); ringPaint.setStyle(Paint.Style.STROKE); ringPaint.setStrokeWidth(2.5f * d);
    iconPaint.setColor(0xFFFFFFFF); iconPaint.setStyle(Paint.Style.STROKE);
    iconPaint.setStrokeWidth(2.2f * d); iconPaint.setStrokeCap(Paint.Cap.ROUND); iconPaint.setStrokeJoin(Paint.Join.ROUND);
  }

  public void setListener(Listener l) { this.listener = l; }

  @Override protected void onMeasure(int wSpec, int hSpec) {
    // This is ceiling division: 9 ids in 3 columns give 3 rows, and 2 ids in 2 columns give 1 row.
    int rows = (ids.length + cols - 1) / cols;
    // The measure specs are ignored and the grid's own size is always reported; at density 2 in
    // color mode, 16 + 3*68 + 2*10 + 16 gives 256 px for both width and height.
    int w = Math.round(padding * 2 + cols * swatch + (cols - 1) * gap);
    int h = Math.round(padding * 2 + rows * swatch + (rows - 1) * gap);
    setMeasuredDimension(w, h);
  }

  @Override protected void onSizeChanged(int w, int h, int ow, int oh) {
    super.onSizeChanged(w, h, ow, oh);
    for (int i=0;i<ids.length;i++) {
      // Cells are laid out row by row; for example, i=4 with 3 columns is row 1, column 1, so its
      // left edge is padding + swatch + gap.
      int r = i / cols, c = i % cols;
      float l = padding + c * (swatch + gap);
      float t = padding + r * (swatch + gap);
      items[i].set(l, t, l + swatch, t + swatch);
    }
  }

  @Override public boolean onTouchEvent(MotionEvent e) {
    // Only ACTION_DOWN is handled, so a pick fires when the finger goes down, and the rest of the
    // gesture is ignored.
    if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
      float x = e.getX(), y = e.getY();
      for (int i=0;i<items.length;i++) {
        if (items[i].contains(x, y)) {
          if (listener != null) listener.onPick(ids[i]);
          return true;
        }
      }
      // A down that hits no cell, such as one in the padding or a gap, counts as a dismissal;
      // touches outside the window never reach this view because of FLAG_NOT_TOUCH_MODAL.
      if (listener != null) listener.onDismiss();
      return true;
    }
    return false;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float d = getResources().getDisplayMetrics().density;
    canvas.drawRoundRect(0, 0, getWidth(), getHeight(), 14*d, 14*d, bgPaint);
    for (int i=0;i<ids.length;i++) {
      // activeId may be null, because equals is called on the non-null id.
      boolean act = ids[i].equals(activeId);
      // The highlight is drawn under the cell content and the ring on top of it, so the ring stays
      // visible over an opaque swatch.
      if (act) canvas.drawRoundRect(items[i], 10*d, 10*d, activeBgPaint);
      if (colors != null) {
        itemPaint.setColor(colors[i]); itemPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(items[i], 10*d, 10*d, itemPaint);
      } else {
        // The icons are inset by 24% of the cell width on each side; in a 68 px cell that is about
        // 16.3 px.
        float pad = items[i].width() * 0.24f;
        if ("rect".equals(ids[i])) {
          canvas.drawRect(items[i].left + pad, items[i].top + pad, items[i].right - pad, items[i].bottom - pad, iconPaint);
        } else {
          float rr = items[i].width() / 2f - pad;
          canvas.drawCircle(items[i].centerX(), items[i].centerY(), rr, iconPaint);
        }
      }
      if (act) canvas.drawRoundRect(items[i], 10*d, 10*d, ringPaint);
    }
  }

  /**
   * Searches ids linearly for the given id; an id that is not in the grid returns the fallback
   * value.
   */
  public int colorFor(String id) {
    for (int i=0;i<ids.length;i++) if (ids[i].equals(id)) return colors[i];
    return 0xFFFF0000;
  }

  public static BellFlyoutView createAndAttach(Context ctx, String mode, String activeId, int offsetX, int offsetY, Listener listener) {
    // Any failure during construction or addView prints the stack trace and returns null, so
    // callers must check the result.
    try {
      BellFlyoutView view = new BellFlyoutView(ctx, mode, activeId);
      view.setListener(listener);
      // FLAG_NOT_FOCUSABLE leaves key input with the window below, and FLAG_NOT_TOUCH_MODAL passes
      // touches outside the flyout to the windows behind it.
      WindowManager.LayoutParams p = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
          | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
          | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
        PixelFormat.TRANSLUCENT
      );
      // With TOP|START gravity, offsetX and offsetY are pixel offsets from the screen's top-start
      // corner.
      p.gravity = Gravity.TOP | Gravity.START; p.x = offsetX; p.y = offsetY;
      WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
      wm.addView(view, p);
      return view;
    } catch (Exception e) { e.printStackTrace(); return null; }
  }
}
