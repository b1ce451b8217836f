/*
 * A PlatformRandom whose getRandom returns the Random held in its own RandomStorage, cast from the
 * stored object.
 */
package app.random;

import c6.v00;

import java.util.Random;

public final class StorageRandom extends PlatformRandom {
   public final RandomStorage storage = new RandomStorage();

   @Override
   public Random getRandom() {
      Object value = this.storage.get();
      v00.g(value, "implStorage.get()");
      return (Random)value;
   }
}
