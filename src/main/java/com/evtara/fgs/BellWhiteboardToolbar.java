/*
 * Builds a vertical strip of labeled icon buttons whose clicks either go straight to one Listener
 * (clear, close, tool change) or open a BellFlyoutView window for shapes or colors. The flyout
 * then reports a pick back here as a tool change or a color change. Every button click removes any
 * open flyout first, and the flyout field is only set in openFlyout. The current tool and color id
 * are kept here so that a reopened flyout gets the current pick, and markActive recolors the
 * buttons after each tool change.
 */
package com.evtara.fgs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtara.R;

/**
 * Column of buttons, each an icon over a word: the tools, the shapes and colors flyouts, clear
 * and close. The flyout is its own overlay window, which this toolbar removes.
 */
public class BellWhiteboardToolbar extends LinearLayout {

  /**
   * Every call site checks for a null listener, so clicks before setListener only change this
   * toolbar's own highlight and flyout state.
   */
  public interface Listener {
    void onClose();
    void onClear();
    void onColorChange(int color);
    void onToolChange(String tool);
  }

  private Listener listener;
  /**
   * colorId is a swatch id, not an ARGB value: it is handed to the colors flyout as its current
   * pick, and colorFor turns a picked id into the color sent to the listener.
   */
  private String tool = "marker", colorId = "c_red";
  /**
   * Non-null only while a flyout window is attached; dismissFlyout depends on this so it never
   * removes the same view twice.
   */
  private BellFlyoutView flyout;

  public BellWhiteboardToolbar(Context ctx) {
    super(ctx);
    setOrientation(VERTICAL);
    // Same constant as the board's grip fill.
    setBackgroundColor(0xE61E293B);
    // Each id becomes the button's view tag; onButton, markActive and the tests find buttons by
    // it, and the four tool ids double as the tool names sent to the listener.
    addButton("marker", R.drawable.ic_marker, "Маркер");
    addButton("eraser", R.drawable.ic_eraser, "Ластик");
    addButton("laser", R.drawable.ic_laser, "Лазер");
    addButton("arrow", R.drawable.ic_arrow, "Стрелка");
    addButton("shapes", R.drawable.ic_shapes, "Фигуры");
    addButton("colors", R.drawable.ic_color, "Цвет");
    addButton("clear", R.drawable.ic_clear, "Очистить");
    addButton("close", R.drawable.ic_close, "Закрыть");
    // Highlights the marker button before any click, matching the initial tool.
    markActive();
  }

  public void setListener(Listener l) { this.listener = l; }

  private void addButton(String id, int icon, String word) {
    // Padding is 6 dp in pixels: at density 2 each side gets 12 px.
    float d = getResources().getDisplayMetrics().density;
    TextView b = new TextView(getContext());
    b.setTag(id);
    b.setText(word); b.setTextColor(Color.WHITE); b.setTextSize(11); b.setGravity(Gravity.CENTER);
    b.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
    int pad = Math.round(6 * d); b.setPadding(pad, pad, pad, pad);
    b.setOnClickListener(this::onButton);
    addView(b, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  private void onButton(View b) {
    String id = (String) b.getTag();
    // Removed before the switch, so tapping shapes or colors while a flyout is open replaces it
    // instead of stacking a second window.
    dismissFlyout();
    switch (id) {
      case "shapes": case "colors": openFlyout(id, b); break;
      case "clear": if (listener != null) listener.onClear(); break;
      case "close": if (listener != null) listener.onClose(); break;
      // Any other tag is one of the four tool ids.
      default: pickTool(id);
    }
  }

  private void pickTool(String t) {
    tool = t; markActive();
    if (listener != null) listener.onToolChange(t);
  }

  /** The active tool's button gets the flyout's highlight; a shape highlights the shapes button. */
  private void markActive() {
    String active = "rect".equals(tool) || "circle".equals(tool) ? "shapes" : tool;
    for (int i = 0; i < getChildCount(); i++) {
      View b = getChildAt(i);
      b.setBackgroundColor(active.equals(b.getTag()) ? 0x663B82F6 : Color.TRANSPARENT);
    }
  }

  /** Opens the flyout to the left of the button, its top level with the button's. */
  private void openFlyout(String mode, View b) {
    boolean colors = "colors".equals(mode);
    int[] at = new int[2]; b.getLocationOnScreen(at);
    // The flyout receives the current selection for its mode and the button's screen position.
    // createAndAttach may return null, which is handled below.
    flyout = BellFlyoutView.createAndAttach(getContext(), mode, colors ? colorId : tool, at[0], at[1], new BellFlyoutView.Listener() {
      @Override public void onPick(String id) {
        // Kept locally because dismissFlyout clears the field before colorFor is called on it.
        BellFlyoutView picked = flyout;
        dismissFlyout();
        // Shape picks go through pickTool, so markActive lights the shapes button for "rect" or
        // "circle".
        if (!colors) { pickTool(id); return; }
        colorId = id;
        if (listener != null) listener.onColorChange(picked.colorFor(id));
      }
      @Override public void onDismiss() { dismissFlyout(); }
    });
    // Nothing was attached, so there is nothing to position.
    if (flyout == null) return;
    // Zero specs are UNSPECIFIED, so getMeasuredWidth is the flyout's natural width.
    flyout.measure(0, 0);
    WindowManager.LayoutParams p = (WindowManager.LayoutParams) flyout.getLayoutParams();
    // The right edge meets the button's left edge: a 200 px wide flyout beside a button at x 900
    // goes to x 700. The y value is left as it was attached.
    p.x = at[0] - flyout.getMeasuredWidth();
    windowManager().updateViewLayout(flyout, p);
  }

  private void dismissFlyout() {
    if (flyout != null) { windowManager().removeView(flyout); flyout = null; }
  }

  private WindowManager windowManager() { return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE); }

  /** Closing the toolbar, from its button or from JS, takes the flyout with it. */
  @Override protected void onDetachedFromWindow() {
    // Runs before the superclass call, while the context still gives the window manager the flyout
    // was added to.
    dismissFlyout();
    super.onDetachedFromWindow();
  }
}
