package di.scope;

/**
 * Null checks for providers and for the values that provider methods return.
 */
public final class Preconditions {
  private Preconditions() {
  }

  public static <T> T checkNotNull(T reference) {
    if (reference == null)
      throw new NullPointerException();
    return reference;
  }

  public static <T> T checkNotNull(T reference, String errorMessage) {
    if (reference == null)
      throw new NullPointerException(errorMessage);
    return reference;
  }
}
