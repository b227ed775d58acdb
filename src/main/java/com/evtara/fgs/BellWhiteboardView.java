/*
 * Keeps an ordered list of strokes, appends to it from touches or from addRemoteStroke, and
 * repaints the whole list in onDraw. Later strokes therefore paint over earlier ones, and an
 * eraser stroke clears only what was drawn before it. A local stroke grows point by point from
 * ACTION_DOWN to ACTION_UP, and a copy is reported to the Listener only on ACTION_UP. The tool
 * string chooses the drawing: arrow, rect and circle use just the first and last points, and every
 * other tool draws a polyline. Laser strokes fade over LASER_FADE_MS after they end and are then
 * dropped from the list.
 */
package com.evtara.fgs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Canvas-drawn board: local finger strokes and remote strokes, each drawn with its tool. Points
 * are one flat x,y list in the board's pixels. The grip, when shown, moves the board's window.
 */
public class BellWhiteboardView extends View {

  public interface Listener {
    /**
     * Receives its own copy of the points, so the listener never shares the list the board keeps
     * drawing.
     */
    void onStrokeEnd(List<Float> points, int color, float width, String tool);
  }

  /**
   * A laser stroke ended 500 ms ago draws at half its color's alpha.
   */
  private static final long LASER_FADE_MS = 1000;

  private static class Stroke {
    final List<Float> points; final int color; final float width; final String tool;
    /**
     * Zero while a local stroke is still under the finger; onDraw only fades lasers with endedAt
     * above zero, so a laser stays opaque until the finger lifts.
     */
    long endedAt;
    Stroke(List<Float> points, int color, float width, String tool) {
      this.points = points; this.color = color; this.width = width; this.tool = tool;
    }
  }

  private Listener listener;
  /**
   * Needed only for grip drags; without it a touch on the grip starts a stroke instead.
   */
  private WindowManager wm;
  /**
   * dragging is decided on ACTION_DOWN and held until ACTION_UP, so every move in between goes to
   * the window rather than to a stroke.
   */
  private boolean whiteBackground, showGrip, dragging;
  private int strokeColor = 0xFFFF0000;
  private String tool = "marker";
  private final List<Stroke> strokes = new ArrayList<>();
  /**
   * Already in strokes while it grows, so it draws live; null between touches.
   */
  private Stroke current;
  private float dragX, dragY;
  private final float d;
  private final RectF grip = new RectF();
  private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint gripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * CLEAR writes transparent pixels; inside onDraw's stroke layer that removes earlier stroke
   * pixels.
   */
  private final PorterDuffXfermode erase = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

  public BellWhiteboardView(Context ctx) {
    super(ctx);
    d = getResources().getDisplayMetrics().density;
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeCap(Paint.Cap.ROUND); strokePaint.setStrokeJoin(Paint.Join.ROUND);
    gripPaint.setColor(0xE61E293B); gripPaint.setStyle(Paint.Style.FILL);
  }

  public void setListener(Listener l) { this.listener = l; }
  public void setWhiteBackground(boolean white) { whiteBackground = white; invalidate(); }
  public void setShowGrip(boolean show) { showGrip = show; invalidate(); }
  public void setWindowManager(WindowManager wm) { this.wm = wm; }
  /**
   * Only strokes started afterwards use these; a stroke in progress keeps the color, width and
   * tool fixed at its ACTION_DOWN.
   */
  public void setStrokeColor(int color) { strokeColor = color; }
  public void setTool(String tool) { this.tool = tool; }

  public void addRemoteStroke(List<Float> points, int color, float width, String tool) {
    // Remote strokes count as ended on arrival, so a remote laser starts fading at once.
    Stroke s = new Stroke(new ArrayList<>(points), color, width, tool);
    s.endedAt = SystemClock.uptimeMillis();
    strokes.add(s);
    invalidate();
  }

  /**
   * Also drops the stroke under the finger: the rest of that touch finds current null, adds no
   * points and reports nothing.
   */
  public void clear() { strokes.clear(); current = null; invalidate(); }

  /** The eraser is wider than the drawing tools. */
  private float widthFor(String tool) { return ("eraser".equals(tool) ? 24 : 4) * d; }

  /**
   * Recomputed on each resize so the grip stays centered: width 800 at density 2 gives x 704 to
   * 896 and y 0 to 48.
   */
  @Override protected void onSizeChanged(int w, int h, int ow, int oh) {
    super.onSizeChanged(w, h, ow, oh);
    // A bar centered on the top edge, 96 by 24 dp.
    grip.set(w / 2f - 48 * d, 0, w / 2f + 48 * d, 24 * d);
  }

  @Override public boolean onTouchEvent(MotionEvent e) {
    // Stroke points are view-local; only the drag uses raw screen coordinates.
    float x = e.getX(), y = e.getY();
    switch (e.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // The grip takes the touch only while it is shown and a window manager was set.
        dragging = showGrip && wm != null && grip.contains(x, y);
        if (dragging) {
          // Raw coordinates: the window moves under the finger.
          WindowManager.LayoutParams p = (WindowManager.LayoutParams) getLayoutParams();
          // The finger-to-window offset stays fixed for the drag: raw x 500 over a window at x 100
          // gives dragX 400, so a later raw x 540 puts the window at 140.
          dragX = e.getRawX() - p.x; dragY = e.getRawY() - p.y;
          return true;
        }
        // The width is computed now from the current tool: 4 dp, or 24 dp for the eraser.
        current = new Stroke(new ArrayList<>(), strokeColor, widthFor(tool), tool);
        strokes.add(current);
        break;
      case MotionEvent.ACTION_MOVE:
        if (dragging) {
          WindowManager.LayoutParams p = (WindowManager.LayoutParams) getLayoutParams();
          p.x = Math.round(e.getRawX() - dragX); p.y = Math.round(e.getRawY() - dragY);
          wm.updateViewLayout(this, p);
          return true;
        }
        break;
      case MotionEvent.ACTION_UP:
        // Returning here keeps a grip drag from adding a point or reporting a stroke.
        if (dragging) { dragging = false; return true; }
        break;
      default:
        // Other actions are not handled and add no point.
        return false;
    }
    // Reached on down, move and up outside a drag; null means no stroke is in progress, as after
    // clear() during a touch.
    if (current == null) return false;
    // Every handled event adds its point, so a down, one move and an up give six floats.
    current.points.add(x); current.points.add(y);
    if (e.getActionMasked() == MotionEvent.ACTION_UP) {
      // current is cleared before the listener runs, so the next ACTION_DOWN starts a fresh
      // stroke.
      Stroke s = current; current = null;
      s.endedAt = SystemClock.uptimeMillis();
      if (listener != null) listener.onStrokeEnd(new ArrayList<>(s.points), s.color, s.width, s.tool);
    }
    invalidate();
    return true;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (whiteBackground) canvas.drawColor(Color.WHITE);
    // Strokes go on a layer of their own, so the eraser clears strokes and not the background.
    int layer = canvas.saveLayer(null, null);
    long now = SystemClock.uptimeMillis();
    for (Iterator<Stroke> it = strokes.iterator(); it.hasNext(); ) {
      Stroke s = it.next();
      float alpha = 1;
      if ("laser".equals(s.tool) && s.endedAt > 0) {
        // 250 ms after the stroke ends, alpha is 0.75.
        alpha = 1 - (now - s.endedAt) / (float) LASER_FADE_MS;
        // Removed through the iterator because the list is being walked.
        if (alpha <= 0) { it.remove(); continue; }
        // Asks for another frame while any laser is fading; once the last one is removed, no
        // further frames are requested.
        postInvalidateOnAnimation();
      }
      drawStroke(canvas, s, alpha);
    }
    canvas.restoreToCount(layer);
    // Drawn after the layer is restored, so the grip sits above every stroke and the eraser can't
    // cut into it.
    if (showGrip) canvas.drawRoundRect(grip, 12 * d, 12 * d, gripPaint);
  }

  private void drawStroke(Canvas canvas, Stroke s, float alpha) {
    List<Float> p = s.points;
    // Fewer than one x,y pair leaves nothing to draw.
    if (p.size() < 2) return;
    // The fade scales the color's own alpha: alpha 200 at fade 0.5 draws at 100.
    strokePaint.setColor(s.color); strokePaint.setAlpha(Math.round(Color.alpha(s.color) * alpha));
    strokePaint.setStrokeWidth(s.width);
    // Reset to null for every other tool because the paint is shared by all strokes.
    strokePaint.setXfermode("eraser".equals(s.tool) ? erase : null);
    float x0 = p.get(0), y0 = p.get(1), x1 = p.get(p.size() - 2), y1 = p.get(p.size() - 1);
    if ("arrow".equals(s.tool)) {
      canvas.drawLine(x0, y0, x1, y1, strokePaint);
      // Two barbs, 30 degrees either side of the shaft, pointing back from the end.
      double angle = Math.atan2(y1 - y0, x1 - x0);
      // The barb grows with stroke width: width 8 px at density 2 gives 4·8 + 16 = 48 px.
      float barb = 4 * s.width + 8 * d;
      for (int side = -1; side <= 1; side += 2) {
        double a = angle + side * Math.PI / 6;
        // Subtracting the rotated direction steps back from the tip toward the start side.
        canvas.drawLine(x1, y1, x1 - (float) (barb * Math.cos(a)), y1 - (float) (barb * Math.sin(a)), strokePaint);
      }
    } else if ("rect".equals(s.tool) || "circle".equals(s.tool)) {
      // sort() orders the corners, so dragging up or left still gives a box of positive size.
      RectF r = new RectF(x0, y0, x1, y1); r.sort();
      if ("rect".equals(s.tool)) canvas.drawRect(r, strokePaint); else canvas.drawOval(r, strokePaint);
    } else {
      // Freehand: marker, eraser and laser. A single point gives a dot with the round cap.
      Path path = new Path(); path.moveTo(x0, y0);
      for (int i = 0; i < p.size(); i += 2) path.lineTo(p.get(i), p.get(i + 1));
      canvas.drawPath(path, strokePaint);
    }
  }
}
