package engine.pager;

import app.core.Painter;
import engine.data.UiLayout;

/**
 * screenId is both the layer paint draws and the key in group 0 whose highlight deactivate clears.
 */
public abstract class BaseScreen {
  public int screenId;

  /**
   * Activates the screen by calling {@link #onEnter()}.
   *
   */
  public void activate() {
      onEnter();
  }

  public void onKeyPressed(int keyCode) {
  }

  public void onPointer(int x, int y) {
  }

  /**
   * Clears the screen's highlight and layer states, then calls {@link #onLeave()}.
   *
   */
  public void deactivate() {
      // The highlight and states are cleared before onLeave runs.
      UiLayout.getInstance().setAlternate(0, getScreenId(), false);
    UiLayout.getInstance().clearStates(getScreenId());
      onLeave();
  }

  public BaseScreen(int screenId) {
    this.screenId = screenId;
    // HUD images are static and loaded only once, so every screen shares them.
    HudPainter.loadImages();
  }

  /**
   * Draws the screen's layer, then its content.
   *
   */
  public void paint(Painter g) {
    // The layer is drawn first so paintContent draws over it.
    UiLayout.getInstance().drawLayer(g, screenId);
    paintContent(g);
  }

  public void onKeyReleased(int keyCode) {
  }

  public void onPointerReleased(int x, int y) {
  }

  /**
   * Override in subclasses to draw state-specific content after the
   * background has been rendered.
   *
   */
  protected abstract void paintContent(Painter g);

  /**
   * Runs one update step through {@link #onUpdate()}.
   *
   */
  public void tick() {
      onUpdate();
  }

  public int getScreenId() {
    return screenId;
  }

  /**
   * Defaults to {@code true}.
   *
   */
  public boolean isOpaque() {
    return true;
  }

  /**
   * Called from {@link #activate()}.
   *
   */
  protected abstract void onEnter();

  /**
   * Called at the end of {@link #deactivate()}.
   *
   */
  protected abstract void onLeave();

  /**
   * Called from {@link #tick()}.
   *
   */
  protected abstract void onUpdate();
}
