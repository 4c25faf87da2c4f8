/*
 * Integer rectangle used for hit tests and geometry. It stores position and size together with the
 * derived right and bottom edges. Every constructor and copyFrom go through setLeft, setTop,
 * setWidth and setHeight, so the stored edges always match. contains, containsPoint and intersects
 * all treat edges as inclusive, and mirror changes the rect in place rather than returning a new
 * one. The center getters truncate the half size toward zero.
 */
package app.core;

/**
 * Keeps right = left + width and bottom = top + height. Each setter recomputes the matching edge,
 * so fields change only through the setters.
 */
public final class Rect {
   private int left, top, right, bottom, width, height;

   /**
    * Moves the rect horizontally with width unchanged, so right follows: left 3 with width 4 gives
    * right 7.
    */
   public void setLeft(int left) {
      this.left = left;
      this.right = this.width + left;
   }

   /**
    * Integer division truncates, so left 0 with width 5 gives 2.
    */
   public int getCenterX() {
      return this.left + this.width / 2;
   }

   /**
    * Order does not matter: setWidth and setHeight recompute right and bottom from the already-set
    * left and top.
    */
   public void copyFrom(Rect other) {
      this.setLeft(other.left);
      this.setTop(other.top);
      this.setWidth(other.width);
      this.setHeight(other.height);
   }

   public Rect(int left, int top, int width, int height) {
      this.setLeft(left);
      this.setTop(top);
      this.setWidth(width);
      this.setHeight(height);
   }

   /**
    * Delegates to the static contains, which tests left + width rather than the stored right; the
    * two agree as long as only the setters write the fields.
    */
   public boolean contains(int x, int y) {
      return contains(this, x, y);
   }

   public boolean containsPoint(Point point) {
      return containsPoint(this, point);
   }

   /**
    * Same as reading four shorts from index 0, so the array needs at least four entries or
    * indexing throws.
    */
   public Rect(short[] coordinates) {
      this(coordinates, 0);
   }

   /**
    * For example, center (10,10) with half sizes 3 and 2 gives left 7, top 8, width 6, height 4.
    */
   public Rect(Point center, int halfWidth, int halfHeight) {
      this(center.x - halfWidth, center.y - halfHeight, halfWidth * 2, halfHeight * 2);
   }

   /**
    * Leaves every field at 0, so the rect is a single point at the origin and isValid returns
    * false.
    */
   public Rect() {
   }

   /**
    * Truncates like getCenterX: top 0 with height 7 gives 3.
    */
   public int getCenterY() {
      return this.top + this.height / 2;
   }

   /**
    * Edges are inclusive, so x equal to left + width counts as inside; a width-10 rect covers 11
    * columns.
    */
   public static boolean contains(Rect rect, int x, int y) {
      return x >= rect.getLeft() && x <= rect.getLeft() + rect.getWidth()
            && y >= rect.getTop() && y <= rect.getTop() + rect.getHeight();
   }

   /**
    * Keeps height and moves bottom along with top.
    */
   public void setTop(int top) {
      this.top = top;
      this.bottom = this.height + top;
   }

   /**
    * Inclusive on all edges, so rects that only touch count as intersecting.
    */
   public boolean intersects(Rect other) {
      return this.left <= other.right && this.right >= other.left
            && this.top <= other.bottom && this.bottom >= other.top;
   }

   /**
    * Same inclusive test as contains, reading x and y from point; a null point throws
    * NullPointerException.
    */
   public static boolean containsPoint(Rect rect, Point point) {
      return point.x >= rect.getLeft() && point.x <= rect.getLeft() + rect.getWidth()
            && point.y >= rect.getTop() && point.y <= rect.getTop() + rect.getHeight();
   }

   /**
    * Gives the same values as getCenterX and getCenterY, truncation included.
    */
   public Point getCenter() {
      return new Point(
            this.left + this.width / 2,
            this.top + this.height / 2
      );
   }

   /**
    * Reads {left, top, right, bottom} as four shorts from offset; width and height are the
    * differences.
    */
   public Rect(short[] coordinates, int offset) {
      this(coordinates[offset], coordinates[offset + 1],
            coordinates[offset + 2] - coordinates[offset],
            coordinates[offset + 3] - coordinates[offset + 1]);
   }

   /**
    * Left stays fixed and only right moves; a negative width puts right before left and makes
    * isValid false.
    */
   public void setWidth(int width) {
      this.width = width;
      this.right = this.left + width;
   }

   /**
    * x is the truncated center and y is the bottom edge: left 0, top 0, width 5, height 8 give (2,
    * 8).
    */
   public Point getBottomCenter() {
      return new Point(this.left + this.width / 2, this.top + this.height);
   }

   /**
    * Mirrors about x = 0 in place and returns this. For example, left 5 and width 10 become left
    * -15, right -5.
    */
   public Rect mirror() {
      this.setLeft(-this.left - this.width);
      return this;
   }

   /**
    * Top stays fixed and only bottom moves.
    */
   public void setHeight(int height) {
      this.height = height;
      this.bottom = this.top + height;
   }

   /**
    * Zero or negative width or height is invalid.
    */
   public boolean isValid() {
      return this.width > 0 && this.height > 0;
   }

   @Override
   public boolean equals(Object obj) {
      // Compares edges only, since width and height follow from them.
      if (obj != null && obj instanceof Rect) {
         Rect other = (Rect) obj;
         return this.left == other.left && this.top == other.top
               && this.right == other.right && this.bottom == other.bottom;
      } else {
         return false;
      }
   }

   public int getLeft() {
      return this.left;
   }

   public int getTop() {
      return this.top;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }

   public int getRight() {
      return this.right;
   }

   public int getBottom() {
      return this.bottom;
   }
}
