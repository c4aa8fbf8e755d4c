/*
 * Stand-in for the renamed view model provider of androidx.lifecycle (an AAR, and under this name in
 * no artifact): only its factory interface b_2, which ViewModelFactory implements, is used.
 */
package androidx.lifecycle;

import app.lifecycle.viewmodel.CreationExtras;

public class F_2 {
	public interface b_2 {
		/** Creates a view model of the given class. */
		E_2 a(Class modelClass);

		/** Creates a view model of the given class with the extras given for its creation. */
		E_2 b(Class modelClass, CreationExtras extras);
	}
}
