package app.lifecycle.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.G_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * 	Factory that creates view models from a list of initializers.
 */
public final class ViewModelFactory implements ViewModelProvider.Factory {
	private final ViewModelInitializer[] initializers;
	
	public ViewModelFactory(ViewModelInitializer... initializer) {
		Intrinsics.checkNotNullParameter(initializer, "initializers");
		this.initializers = initializer;
	}
	
	@Override
	public ViewModel create(Class modelClass) {
		return G_2.a(this, modelClass);
	}
	
	/**
	 * 	Creates the view model with the initializer registered for the given class;
	 * 	the last matching initializer wins.
	 */
	@Override
	public ViewModel create(Class modelClass, CreationExtras extras) {
		Intrinsics.checkNotNullParameter(modelClass, "modelClass");
		Intrinsics.checkNotNullParameter(extras, "extras");
		var modelClassCanonicalName = modelClass.getName();
		ViewModel viewModel = null;
		// No break: every initializer is scanned, so with duplicates the last match decides, and a
		// later match returning a non-ViewModel resets the result to null.
		for (var initializer: initializers) {
			if (Intrinsics.areEqual(initializer.getClazz(), modelClass)) {
				var v = initializer.getInitializer().invoke(extras);
				if (v instanceof ViewModel) {
					viewModel = (ViewModel) v;
				}
				else {
					viewModel = null;
				}
			}
		}
		// Thrown when nothing matched and also when the last match produced a value that is not a
		// ViewModel.
		if (viewModel == null) {
			throw new IllegalArgumentException("No initializer set for given class "+modelClassCanonicalName);
		}
		return viewModel;
	}
}
