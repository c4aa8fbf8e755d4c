/*
 * Pairs the RecyclerView attribute id array with constants giving each attribute's position in it.
 * A value read through the array is found by index, so the array and the indices must change
 * together.
 */
package recyclerview;

/**
 * Styleable attribute array of RecyclerView and the indices into it.
 */
public abstract class RecyclerViewStyleable {
      /**
       * The first three entries are platform ids for the android_ attributes; the other nine equal
       * RecyclerViewAttrIds values, in the order of the index constants.
       */
      public static int[] RecyclerView={0x010100c4,0x010100eb,0x010100f1,0x7f030083,0x7f030084,
      0x7f030085,0x7f030086,0x7f030087,0x7f0300aa,0x7f0300dc,0x7f0300ea,0x7f0300f0};

  /**
   * Index 0 selects 0x010100c4, and each later constant is one more than the previous.
   */
  public static int RecyclerView_android_orientation=0;
  public static int RecyclerView_android_clipToPadding=1;
  public static int RecyclerView_android_descendantFocusability=2;
  public static int RecyclerView_fastScrollEnabled=3;
  public static int RecyclerView_fastScrollHorizontalThumbDrawable=4;
  public static int RecyclerView_fastScrollHorizontalTrackDrawable=5;
  public static int RecyclerView_fastScrollVerticalThumbDrawable=6;
  public static int RecyclerView_fastScrollVerticalTrackDrawable=7;
  public static int RecyclerView_layoutManager=8;
  public static int RecyclerView_reverseLayout=9;
  public static int RecyclerView_spanCount=10;
  public static int RecyclerView_stackFromEnd=11;
}
