/*
 * Base class holding a layer's position, size and visibility. Subclasses implement draw and read
 * their position through the final getters, while only the package can resize.
 */
package app.sprite;

import app.ui.Graphics;

/**
 * A visible rectangle at a position, the base of Sprite and TileSet.
 */
public abstract class Layer {

    private int x;

    private int y;

    private int width;

    private int height;

    private boolean visible;

    /**
     * Package-private, so only classes in app.sprite, such as TileSet, can create a layer.
     */
    Layer(int x, int y, int width, int height, boolean visible) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.visible = visible;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final boolean isVisible() {
        return visible;
    }

    /**
     * Package-private, so only code in app.sprite can resize a layer; the position is left
     * unchanged.
     */
    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Shifts relative to the current position: x 10 followed by move(-3, 0) gives 7.
     */
    public void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /**
     * Draws the layer at its position; a hidden layer draws nothing.
     */
    public abstract void draw(Graphics g);
}
