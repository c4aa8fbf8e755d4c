/*
 * Static int dimension resource ids for RecyclerView, named as three fast-scroll dimensions and
 * three item touch helper drag and swipe dimensions.
 */
package recyclerview;

/**
 * Dimension resource ids used by RecyclerView.
 */
public abstract class RecyclerViewDimenIds {
      public static int fastscroll_default_thickness=0x7f06005a;
  public static int fastscroll_margin=0x7f06005b;
  public static int fastscroll_minimum_range=0x7f06005c;
  public static int item_touch_helper_max_drag_scroll_per_frame=0x7f060064;
  public static int item_touch_helper_swipe_escape_max_velocity=0x7f060065;
  public static int item_touch_helper_swipe_escape_velocity=0x7f060066;
}
