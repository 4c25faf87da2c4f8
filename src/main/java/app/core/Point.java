/*
 * Mutable integer 2D vector. The static add and subtract build a new Point and leave their
 * operands unchanged, and plus and minus call them with this as the left operand.
 */
package app.core;

public final class Point {
   public int x, y;

   public Point(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public Point plus(Point point) {
      return add(this, point);
   }

   public static Point subtract(Point a, Point b) {
      Point result = new Point();
      result.x = a.x - b.x;
      result.y = a.y - b.y;
      return result;
   }

   public Point minus(Point point) {
      return subtract(this, point);
   }

   public static Point add(Point a, Point b) {
      Point result = new Point();
      result.x = a.x + b.x;
      result.y = a.y + b.y;
      return result;
   }

   /**
    * For (3, -4) this gives 3 + 4 = 7.
    */
   public int manhattanLength() {
      return Math.abs(this.x) + Math.abs(this.y);
   }

   public Point() {
   }
}
