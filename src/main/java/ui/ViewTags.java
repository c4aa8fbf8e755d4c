/*
 * Re-exposes three view-tag resource ids from the AndroidX fragment library's R class as static
 * int fields for code in the ui package.
 */
package ui;

import androidx.fragment.R;

public abstract class ViewTags
{
	public static int fragment_container_view_tag=R.id.fragment_container_view_tag;

	public static int visible_removing_fragment_view_tag=R.id.visible_removing_fragment_view_tag;
	public static int special_effects_controller_view_tag=R.id.special_effects_controller_view_tag;

} // CLASS
