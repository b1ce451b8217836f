/*
 * Each get() returns a new NewEInstance; NewEInstanceHolder.instance holds one shared supplier.
 */
package app.factory;

import provider.Provider2;

public final class NewEInstanceSupplier implements Provider2 {
	@Override
	public Object get() {
		return new NewEInstance();
	}
	
	public static final class NewEInstanceHolder {
		public static final NewEInstanceSupplier instance = new NewEInstanceSupplier();
	}
}
