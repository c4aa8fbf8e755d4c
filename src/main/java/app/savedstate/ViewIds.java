/*
 * Holds the integer tag key that setViewTreeSavedStateOwner uses on views.
 */
package app.savedstate;

public abstract class ViewIds {
	public static int view_tree_saved_state_registry_owner = 2131230921;
}
