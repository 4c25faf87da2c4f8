/*
 * Draws a tile map. draw walks every cell row by row and maps each non-empty tile number to its
 * source area in the image. Negative cells are first resolved through animatedTiles. The layer
 * size is fixed once from the grid: 10 columns of 16-pixel cells give width 160.
 */
package app.sprite;

import app.ui.Image;
import app.ui.Graphics;

/**
 * A grid of cells over a tile image. The image is cut into cellWidth x cellHeight tiles numbered
 * row-major from 1. A cell holds 0 (empty), a tile number, or a negative animated tile index whose
 * current tile is set separately.
 */
public class TileSet extends Layer {

    Image image;

    private final int cellWidth;

    private final int cellHeight;

    /**
     * Indexed [row][column], while getCell takes the column first.
     */
    private final int[][] cells;

    /**
     * Entry -i - 1 is the tile shown by animated tile index i.
     */
    private int[] animatedTiles = new int[0];

    /**
     * All cells start empty.
     */
    public TileSet(int columns, int rows, Image image, int cellWidth, int cellHeight) {
        super(0, 0, columns * cellWidth, rows * cellHeight, true);
        this.image = image;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.cells = new int[rows][columns];
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getCell(int column, int row) {
        return cells[row][column];
    }

    public int getAnimatedTile(int index) {
        return animatedTiles[-index - 1];
    }

    @Override
    public void draw(Graphics g) {
        if (isVisible()) {
            // Tiles per image row, truncated: a 70-pixel-wide image with 16-pixel cells holds 4,
            // and the leftover 6 pixels are never read.
            int tilesPerRow = image.getWidth() / cellWidth;
            for (int row = 0; row < cells.length; row++) {
                for (int column = 0; column < cells[row].length; column++) {
                    int tile = cells[row][column];
                    if (tile < 0) {
                        tile = getAnimatedTile(tile);
                    }
                    if (tile != 0) {
                        // Tile t maps to index t - 1. With 4 tiles per row and 16x16 cells, tile 6
                        // is read from (16, 16). Transform 0 and anchor 20 (top 0x10 plus left 4)
                        // draw the tile unturned with its top-left corner at the cell.
                        g.drawRegion(image, (tile - 1) % tilesPerRow * cellWidth, (tile - 1) / tilesPerRow * cellHeight,
                                cellWidth, cellHeight, 0, getX() + column * cellWidth, getY() + row * cellHeight, 20);
                    }
                }
            }
        }
    }
}
