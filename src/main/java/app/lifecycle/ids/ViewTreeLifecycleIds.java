package app.lifecycle.ids;

/**
 * Resource id of the view tag that holds the view tree lifecycle owner.
 */
public abstract class ViewTreeLifecycleIds {
    /**
     * Not final, so callers read the current value at runtime rather than an inlined constant.
     */
    public static int view_tree_lifecycle_owner=0x7f0800c7;
}
