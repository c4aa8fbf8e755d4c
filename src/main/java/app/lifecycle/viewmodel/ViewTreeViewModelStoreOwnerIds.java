package app.lifecycle.viewmodel;

/**
 * Resource id of the view tag that holds the view tree view model store owner.
 */
public abstract class ViewTreeViewModelStoreOwnerIds {
    /**
     * Not final, so callers read the current value at runtime rather than an inlined constant.
     */
    public static int view_tree_view_model_store_owner=0x7f0800ca;
}
