/*
 * Static int resource ids for RecyclerView attributes. All of them except recyclerViewStyle
 * reappear, in the same order, in the RecyclerViewStyleable.RecyclerView array.
 */
package recyclerview;

/**
 * Attribute resource ids used by RecyclerView.
 */
public abstract class RecyclerViewAttrIds {
      public static int fastScrollEnabled=0x7f030083;
  public static int fastScrollHorizontalThumbDrawable=0x7f030084;
  public static int fastScrollHorizontalTrackDrawable=0x7f030085;
  public static int fastScrollVerticalThumbDrawable=0x7f030086;
  public static int fastScrollVerticalTrackDrawable=0x7f030087;
  public static int layoutManager=0x7f0300aa;
  /**
   * Absent from the styleable array, so it has no index constant there.
   */
  public static int recyclerViewStyle=0x7f0300db;
  public static int reverseLayout=0x7f0300dc;
  public static int spanCount=0x7f0300ea;
  public static int stackFromEnd=0x7f0300f0;
}
