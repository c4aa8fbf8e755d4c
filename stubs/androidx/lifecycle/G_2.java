/*
 * Stand-in for the renamed helper of androidx.lifecycle (under this name in no artifact) that gives a
 * view model factory its create(Class) without extras: it creates with empty extras.
 */
package androidx.lifecycle;

import app.lifecycle.viewmodel.CreationExtras;

public final class G_2 {
	private G_2() {
	}

	public static ViewModel a(ViewModelProvider.Factory factory, Class modelClass) {
		return factory.create(modelClass, CreationExtras.Empty.INSTANCE);
	}
}
