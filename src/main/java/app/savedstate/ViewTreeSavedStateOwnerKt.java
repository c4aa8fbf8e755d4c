/*
 * Stores a SavedStateOwner on a view as a tag under the ViewIds key; a null view fails the
 * Intrinsics check.
 */
package app.savedstate;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewTreeSavedStateOwnerKt {
	public static final void setViewTreeSavedStateOwner(View view, SavedStateOwner savedStateOwner) {
		Intrinsics.checkNotNullParameter(view, "<this>");
		view.setTag(ViewIds.view_tree_saved_state_registry_owner, savedStateOwner);
	}
}
