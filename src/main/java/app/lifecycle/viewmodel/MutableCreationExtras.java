package app.lifecycle.viewmodel;

import kotlin.jvm.internal.Intrinsics;

/**
 *	Mutable map implementation for CreationExtras.
 */
public final class MutableCreationExtras extends CreationExtras {
	/**
	 * 	Creates an empty instance of [MutableCreationExtras].
	 */
	public MutableCreationExtras() {
	}
	
	/**
	 * 	Creates an instance of [MutableCreationExtras] initialized with the given
	 * 	[CreationExtras].
	 */
	public MutableCreationExtras(CreationExtras initialExtras) {
		super();
		Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
		// One-time copy; later changes to initialExtras are not seen here, and changes here do not
		// reach it.
		getMap().putAll(initialExtras.getMap());
	}
	
	@Override
	public Object get(Key key) {
		Intrinsics.checkNotNullParameter(key, "key");
		return getMap().get(key);
	}
	
	/**
	 * 	Sets value for the given key in the map.
	 */
	public final void set(Key key, Object value) {
		Intrinsics.checkNotNullParameter(key, "key");
		// Replaces any earlier value; a stored null reads back the same as an absent key.
		getMap().put(key, value);
	}
}
