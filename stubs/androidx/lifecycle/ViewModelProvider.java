/*
 * Stand-in for the view model provider of androidx.lifecycle (an AAR): only its factory interface,
 * which ViewModelFactory implements, is used.
 */
package androidx.lifecycle;

import app.lifecycle.viewmodel.CreationExtras;

public class ViewModelProvider {
	public interface Factory {
		/** Creates a view model of the given class. */
		ViewModel create(Class modelClass);

		/** Creates a view model of the given class with the extras given for its creation. */
		ViewModel create(Class modelClass, CreationExtras extras);
	}
}
