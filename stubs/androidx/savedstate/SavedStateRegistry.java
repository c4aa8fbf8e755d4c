/*
 * Stand-in for androidx.savedstate.SavedStateRegistry (an AAR that Maven cannot put on a class path
 * here), with the members that SavedStateRegistryController calls: performAttach attaches it to a
 * lifecycle, performRestore restores it from a bundle, performSave saves it into one. It registers
 * no providers, so what it saves is what it restored.
 */
package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

public final class SavedStateRegistry {
	private static final String KEY = "androidx.savedstate.SavedStateRegistry";

	private boolean attached;
	private boolean restored;
	private Bundle restoredState;

	/** Attaches the registry to its owner's lifecycle, once. */
	public void performAttach(Lifecycle lifecycle) {
		if (attached)
			throw new IllegalStateException("SavedStateRegistry was already attached.");
		attached = true;
	}

	/** Restores the registry's state from the owner's saved bundle (which may be null), once. */
	public void performRestore(Bundle savedState) {
		if (!attached)
			throw new IllegalStateException("SavedStateRegistry must be attached before it is restored.");
		if (restored)
			throw new IllegalStateException("SavedStateRegistry was already restored.");
		restoredState = savedState == null ? null : savedState.getBundle(KEY);
		restored = true;
	}

	/** Writes the registry's state into the owner's outgoing bundle. */
	public void performSave(Bundle outBundle) {
		Bundle components = new Bundle();
		if (restoredState != null)
			components.putAll(restoredState);
		if (!components.isEmpty())
			outBundle.putBundle(KEY, components);
	}
}
