package app.lifecycle.viewmodel;

import r1.l_2;

import s1.k_2;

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
	private final l_2 initializer;
	
	public ViewModelInitializer(Class clazz, l_2 initializer) {
		k_2.e(clazz, "clazz");
		k_2.e(initializer, "initializer");
		this.clazz = clazz;
		this.initializer = initializer;
	}
	
	public final Class getClazz() {
		return this.clazz;
	}
	
	public final l_2 getInitializer() {
		return this.initializer;
	}
}
