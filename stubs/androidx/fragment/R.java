/*
 * Stand-in for the R class of the androidx.fragment AAR (generated at an app's build, so served by no
 * artifact): the three view tag ids that ui.ViewTags copies. The source gives no values; these are
 * free ids of the app's id range, distinct from the view-tree tag ids 0x7f0800c7, c9 and ca.
 */
package androidx.fragment;

public final class R {
	public static final class id {
		public static int fragment_container_view_tag = 0x7f080070;
		public static int special_effects_controller_view_tag = 0x7f0800b0;
		public static int visible_removing_fragment_view_tag = 0x7f0800cb;
	}
}
