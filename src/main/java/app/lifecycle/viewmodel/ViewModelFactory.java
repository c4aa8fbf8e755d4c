package app.lifecycle.viewmodel;

import androidx.lifecycle.E_2;
import androidx.lifecycle.F_2;
import androidx.lifecycle.G_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * 	Factory that creates view models from a list of initializers.
 */
public final class ViewModelFactory implements F_2.b_2 {
	private final ViewModelInitializer[] initializers;
	
	public ViewModelFactory(ViewModelInitializer... initializer) {
		Intrinsics.checkNotNullParameter(initializer, "initializers");
		this.initializers = initializer;
	}
	
	@Override
	public E_2 a(Class modelClass) {
		return G_2.a(this, modelClass);
	}
	
	/**
	 * 	Creates the view model with the initializer registered for the given class;
	 * 	the last matching initializer wins.
	 */
	@Override
	public E_2 b(Class modelClass, CreationExtras extras) {
		Intrinsics.checkNotNullParameter(modelClass, "modelClass");
		Intrinsics.checkNotNullParameter(extras, "extras");
		var modelClassCanonicalName = modelClass.getName();
		var initializers = this.initializers;
		E_2 viewModel = null;
		// No break: every initializer is scanned, so with duplicates the last match decides, and a
		// later match returning a non-E_2 resets the result to null.
		for (var initializer: initializers) {
			if (Intrinsics.areEqual(initializer.getClazz(), modelClass)) {
				var v = initializer.getInitializer().invoke(extras);
				if (v instanceof E_2) {
					viewModel = (E_2) v;
				}
				else {
					viewModel = null;
				}
			}
		}
		// Thrown when nothing matched and also when the last match produced a value that is not an
		// E_2.
		if (viewModel == null) {
			throw new IllegalArgumentException("No initializer set for given class "+modelClassCanonicalName);
		}
		return viewModel;
	}
}
