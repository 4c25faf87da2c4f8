/*
 * Keeps a single 400 by 240 camera whose top-left point follows an entity over the current tile
 * map. followTarget picks a step toward the target. scrollTo clamps or centres that step, applies
 * it only along enabled directions and moves viewport, mapBounds and clipRect to match. Most
 * methods read GameEngine.level.tileMap, so a level must be loaded first.
 */
package engine.camera;

import app.core.FlagSet;
import app.core.Point;
import app.core.Rect;
import engine.GameEngine;
import engine.data.TileMap;
import engine.world.entity.Entity;

public class Camera {

	private final static int MAX_STEP = 6;
	private static final Point TARGET_OFFSET = new Point(200, 120);

	private static Camera instance;

	public Entity target;
	public Point position = new Point(0, 0);
	public Rect screenRect = new Rect();
	public Rect worldBounds = new Rect();
	public Rect viewport = new Rect(0, 0, 400, 240);
	public Rect mapBounds = new Rect(0, 0, 1200, 720);
	public Rect clipRect = new Rect();

	private FlagSet scroll;
	private FlagSet savedScroll;
	private Point desiredPosition = new Point(0, 0);
	private FlagSet savedScrollDirections;

	public FlagSet scrollDirections = new FlagSet();

	private Camera() {
		// The clip area reaches two tiles beyond the screen on every side
		clipRect.setWidth((GameEngine.level.tileMap.getTileWidth() << 2) + 400);
		clipRect.setHeight((GameEngine.level.tileMap.getTileHeight() << 2) + 240);
	}

	/**
	 * The constructor reads the loaded level's tile size, so the first call needs a level.
	 */
	public static Camera getInstance() {
		if (instance == null) {
			instance = new Camera();
		}
		return instance;
	}
	
	/**
	 * Stores the clamped top-left corner in desiredPosition. x is limited to worldBounds.getLeft()
	 * through getRight() minus 400, and y likewise with 240. A map 320 pixels wide instead gets x
	 * = (320 - 400) >> 1 = -40, which centres it.
	 */
	private void updateDesiredPosition(int x, int y) {
		int minX = worldBounds.getLeft();
		int minY = worldBounds.getTop();
		int maxX = worldBounds.getRight() - 400;
		int maxY = worldBounds.getBottom() - 240;
		if (y < minY) {
			y = minY;
		} else if (y > maxY) {
			y = maxY;
		}
		if (x < minX) {
			x = minX;
		} else if (x > maxX) {
			x = maxX;
		}

		// Maps not larger than the screen are centred
		int targetX;
		if (GameEngine.level.tileMap.getPixelWidth() <= 400) {
			targetX = GameEngine.level.tileMap.getPixelWidth() - 400 >> 1;
		} else {
			targetX = x;
		}

		if (GameEngine.level.tileMap.getPixelHeight() <= 240) {
			y = GameEngine.level.tileMap.getPixelHeight() - 240 >> 1;
		}
		desiredPosition.x = targetX;
		desiredPosition.y = y;
	}

	private void syncViewport() {
		viewport.setLeft(position.x);
		viewport.setTop(position.y);
		mapBounds.setLeft(position.x - 600);
		mapBounds.setTop(position.y - 360);
		clipRect.setLeft(position.x - (GameEngine.level.tileMap.getTileWidth() << 1));
		clipRect.setTop(position.y - (GameEngine.level.tileMap.getTileHeight() << 1));
	}

	public void scrollTo(int x, int y) {
		updateDesiredPosition(x, y);
		// The parallax background scrolls by half the camera's remaining distance, or by all of it
		// when that is under 2 pixels, then wraps at the image width.
		if (TileMap.bgImage != null
				&& (TileMap.viewMode == 2 || TileMap.viewMode == 4)) {
			TileMap.scrollX = (Math.abs(desiredPosition.x - position.x) < 2
					? desiredPosition.x - position.x
					: (desiredPosition.x - position.x) / 2) + TileMap.scrollX;
			TileMap.scrollX %= TileMap.bgImage.getWidth();
		}

		// Flags 1 and 2 allow moves to smaller and larger x, and 4 and 8 allow moves to smaller
		// and larger y. A move in a disabled direction is dropped, not clamped.
		if (desiredPosition.x < position.x && scrollDirections.testFlag(1)
				|| desiredPosition.x > position.x && scrollDirections.testFlag(2)) {
			position.x = desiredPosition.x;
		}

		if (desiredPosition.y < position.y && scrollDirections.testFlag(4)
				|| desiredPosition.y > position.y && scrollDirections.testFlag(8)) {
			position.y = desiredPosition.y;
		}
		syncViewport();
	}

	public void setTarget(Entity entity, int mask) {
		target = entity;
		// A mask of zero means all four directions (15).
		if (mask == 0) {
			scrollDirections = new FlagSet(15);
		} else {
			scrollDirections = new FlagSet(mask);
		}
	}

	public void resetPosition() {
		position.x = 0;
		position.y = GameEngine.level.tileMap.getPixelHeight() - 240;
		target = null;
	}

	public void followTarget() {
		if (target != null) {
			// TARGET_OFFSET is half the screen, so targetPos is the corner that would centre the
			// entity.
			Point targetPos = target.getPosition().minus(TARGET_OFFSET);
			Point next = new Point(position.x, position.y);
			// x advances at most MAX_STEP per call but never trails by more than 124. With
			// position.x 0 and targetPos.x 300, next.x becomes 6, then snaps to 176. y stays put
			// here and is only clamped by scrollTo.
			if (position.x < targetPos.x) {
				next.x += Math.min(targetPos.x - position.x, MAX_STEP);
				if (Math.abs(targetPos.x - next.x) > 124) {
					next.x = targetPos.x - 124;
				}
			} else if (position.x > targetPos.x) {
				next.x -= Math.min(position.x - targetPos.x, MAX_STEP);
				if (Math.abs(targetPos.x - next.x) > 124) {
					next.x = targetPos.x + 124;
				}
			}

			scrollTo(next.x, next.y);
		}
	}

	public void pushState() {
		savedScrollDirections = scrollDirections;
		scrollDirections = new FlagSet(15);
		savedScroll = scroll;
		resetViewport();
	}

	/**
	 * Needs an earlier pushState; it restores a fresh copy of the saved flags.
	 */
	public void popState() {
		scrollDirections = new FlagSet(savedScrollDirections.getFlags());
		scroll = savedScroll;
	}

	public void resetViewport() {
		screenRect.setLeft(0);
		screenRect.setTop(0);
		screenRect.setWidth(GameEngine.level.tileMap.getPixelWidth());
		screenRect.setHeight(GameEngine.level.tileMap.getPixelHeight());
		worldBounds.copyFrom(screenRect);
		scroll = null;
		scroll = new FlagSet(15);
	}
}
