/*
 * Marks a lifecycle owner that also supplies a SavedStateRegistry.
 */
package app.savedstate;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public interface SavedStateOwner extends LifecycleOwner {
	SavedStateRegistry getSavedStateRegistry();
}
