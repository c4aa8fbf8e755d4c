package app.lifecycle.viewmodel;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * 	Defines an operation for creating an instance of a [ViewModel]
 * 	with a given class and [CreationExtras].
 */
public final class ViewModelInitializer {
	/**
	 * Compared with the requested model class when the factory picks an initializer; both fields
	 * are fixed at construction.
	 */
	private final Class clazz;
	private final Function1 initializer;
	
	public ViewModelInitializer(Class clazz, Function1 initializer) {
		Intrinsics.checkNotNullParameter(clazz, "clazz");
		Intrinsics.checkNotNullParameter(initializer, "initializer");
		this.clazz = clazz;
		this.initializer = initializer;
	}
	
	public final Class getClazz() {
		return this.clazz;
	}
	
	public final Function1 getInitializer() {
		return this.initializer;
	}
}
