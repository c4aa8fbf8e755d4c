/*
 * Stand-in for the renamed helper of androidx.lifecycle (under this name in no artifact) that gives a
 * view model factory its create(Class) without extras: it creates with empty extras.
 */
package androidx.lifecycle;

import app.lifecycle.viewmodel.CreationExtras;

public final class G_2 {
	private G_2() {
	}

	public static E_2 a(F_2.b_2 factory, Class modelClass) {
		return factory.b(modelClass, CreationExtras.Empty.INSTANCE);
	}
}
