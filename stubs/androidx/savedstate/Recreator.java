/*
 * Stand-in for androidx.savedstate.Recreator (an AAR that Maven cannot put on a class path here):
 * the lifecycle observer that SavedStateRegistryController adds on attach. The stand-in registry
 * registers no classes to recreate, so on ON_CREATE it only removes itself from the lifecycle.
 */
package androidx.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class Recreator implements LifecycleEventObserver {
	private final LifecycleOwner owner;

	public Recreator(LifecycleOwner owner) {
		this.owner = owner;
	}

	@Override
	public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
		if (event == Lifecycle.Event.ON_CREATE)
			owner.getLifecycle().removeObserver(this);
	}
}
