/*
 * Each get() returns a new NewDInstance; NewDInstanceHolder.instance holds one shared supplier.
 */
package app.factory;

import provider.Provider2;

public final class NewDInstanceSupplier implements Provider2 {
	@Override
	public Object get() {
		return new NewDInstance();
	}
	
	public static final class NewDInstanceHolder {
		public static final NewDInstanceSupplier instance = new NewDInstanceSupplier();
	}
}
