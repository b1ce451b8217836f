/*
 * Derives ints in a half-open range from two abstract bit sources that subclasses supply. It
 * chooses by range size between redrawing raw ints, taking bits for powers of two, and a modulo
 * with rejection. Default is a Companion that forwards each call to the platform instance obtained
 * from PlatformSupport when the class loads.
 */
package app.random;

import app.platform.PlatformSupport;
import app.util.ConstructorMarker;

import c6.v00;

import java.io.Serializable;

public abstract class AbstractRandom {
   public static final Companion Default = new Companion((ConstructorMarker)null);
   public static final AbstractRandom platform = PlatformSupport.current.defaultRandom();

   public abstract int nextBits(int bitCount);

   public abstract int nextRawBits();

   public int nextInt(int from, int until) {
      int rnd;
      int mask;
      if (!(until > from ? true : false)) {
         Integer boxedFrom = from;
         Integer boxedUntil = until;
         v00.i(boxedFrom, "from");
         v00.i(boxedUntil, "until");
         String message = "Random range is empty: [" + boxedFrom + ", " + boxedUntil + ").";
         throw new IllegalArgumentException(message.toString());
      } else {
         boolean inRange;
         int diff = until - from;
         // diff <= 0 here means until - from overflowed, as for -2000000000 to 2000000000;
         // Integer.MIN_VALUE is the exact size 2^31, so it goes to the bit path with 31 bits
         // instead.
         if (diff <= 0 && diff != Integer.MIN_VALUE) {
            // The range size overflows an int: draw until a value falls inside the range
            do {
               rnd = this.nextRawBits();
               if (from <= rnd && rnd < until) {
                  inRange = true;
               } else {
                  inRange = false;
               }
            } while(!inRange);
         } else {
            // diff & -diff keeps only the lowest set bit, so equality means a single bit; diff = 8
            // gives bitCount 31 - 28 = 3.
            if ((-diff & diff) == diff) {
               // Power of two: take the needed number of bits directly
               int bitCount = 31 - Integer.numberOfLeadingZeros(diff);
               mask = this.nextBits(bitCount);
            } else {
               int bits;
               do {
                  bits = this.nextRawBits() >>> 1;
                  mask = bits % diff;
               } while(diff - 1 + (bits - mask) < 0);
            }

            rnd = from + mask;
         }

         return rnd;
      }
   }

   public static final class Companion extends AbstractRandom implements Serializable {
      public Companion(ConstructorMarker marker) {
      }

      @Override
      public int nextBits(int bitCount) {
         return AbstractRandom.platform.nextBits(bitCount);
      }

      @Override
      public int nextRawBits() {
         return AbstractRandom.platform.nextRawBits();
      }

      @Override
      public int nextInt(int from, int until) {
         return AbstractRandom.platform.nextInt(from, until);
      }
   }
}
