package app.lifecycle.viewmodel;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

import kotlin.jvm.internal.Intrinsics;

/**
 * 	Builder that collects view model initializers.
 */
public final class ViewModelInitializerBuilder {
	private final List initializers = new ArrayList();
	
	/**
	 * 	Adds an initializer with a specified clazz to the list of initializers
	 * 	in this builder.
	 */
	public final void addInitializer(KClass clazz, Function1 initializer) {
		Intrinsics.checkNotNullParameter(clazz, "clazz");
		Intrinsics.checkNotNullParameter(initializer, "initializer");
		// The clazz is turned into a Class here, since ViewModelInitializer stores a Class for the
		// factory to compare against.
		initializers.add(new ViewModelInitializer(JvmClassMappingKt.getJavaClass(clazz), initializer));
	}
	
	/**
	 * 	Creates a factory from all initializers in this builder.
	 */
	public final ViewModelProvider.Factory build() {
		// Snapshot into a new array; initializers added after build never reach the returned
		// factory.
		return new ViewModelFactory((ViewModelInitializer[]) initializers.toArray(new ViewModelInitializer[0]));
	}
}
