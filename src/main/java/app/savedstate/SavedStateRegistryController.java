/*
 * Wraps a SavedStateRegistry for one SavedStateOwner and drives it through attach, restore and
 * save. performAttach must run while the owner's lifecycle is still INITIALIZED; it registers a
 * Recreator observer, attaches the registry and sets the restored flag. performRestore attaches
 * first if that has not happened, then refuses to run once the owner has reached STARTED before
 * handing the bundle to the registry. performSave only checks its argument and delegates.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SavedStateRegistryController {
	private final SavedStateOwner owner;
	private final SavedStateRegistry savedStateRegistry;
	/**
	 * Set by performAttach to record that attach has run, so performRestore does not attach again.
	 */
	private boolean restored;
	
	public static final Factory FACTORY = new Factory(null);
	public static final class Factory {
		/**
		 * The marker argument is ignored; it only gives a public route to the private constructor.
		 */
		public Factory(DefaultConstructorMarker marker) {
			this();
		}
		
		private Factory() {
		}
		
		public SavedStateRegistryController create(SavedStateOwner owner) {
			Intrinsics.checkNotNullParameter(owner, "owner");
			return new SavedStateRegistryController(owner, null);
		}
	}
	
	public SavedStateRegistryController(SavedStateOwner owner, DefaultConstructorMarker marker) {
		this(owner);
	}
	
	private SavedStateRegistryController(SavedStateOwner owner) {
		this.owner = owner;
		savedStateRegistry = new SavedStateRegistry();
	}
	
	public static final SavedStateRegistryController create(SavedStateOwner owner) {
		return FACTORY.create(owner);
	}
	
	public final SavedStateRegistry getSavedStateRegistry() {
		return savedStateRegistry;
	}
	
	public final void performAttach() {
		Lifecycle lifecycle = owner.getLifecycle();
		if(lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED)
			throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
		lifecycle.addObserver(new Recreator(owner));
		savedStateRegistry.performAttach(lifecycle);
		restored = true;
	}
	
	public final void performRestore(Bundle bundle) {
		if(!restored)
			performAttach();
		Lifecycle lifecycle = owner.getLifecycle();
		if(lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED))
			throw new IllegalStateException(("performRestore cannot be called when owner is " + lifecycle.getCurrentState()).toString());
		savedStateRegistry.performRestore(bundle);
	}
	public final void performSave(Bundle bundle) {
		Intrinsics.checkNotNullParameter(bundle, "outBundle");
		savedStateRegistry.performSave(bundle);
	}
}
