/*
 * Holds an int bit mask: setFlag ORs bits in, clearFlag masks them out, and both tests need every
 * bit of the given mask to be set.
 */
package app.core;

public class FlagSet {
   protected int flags;

   public FlagSet() {
      this.flags = 0;
   }

   public FlagSet(int flags) {
      this.flags = flags;
   }

   /**
    * With flags 0b0110, checking 0b0100 is true and 0b0101 is false; a zero mask is always true.
    */
   public static boolean hasFlag(int flags, int flagToCheck) {
      return (flags & flagToCheck) == flagToCheck;
   }

   public int getFlags() {
      return this.flags;
   }

   public void setFlag(int flag) {
      this.flags = this.flags | flag;
   }

   public void clearFlag(int flag) {
      this.flags = this.flags & ~flag;
   }

   public boolean testFlag(int flag) {
      return hasFlag(this.flags, flag);
   }
}
