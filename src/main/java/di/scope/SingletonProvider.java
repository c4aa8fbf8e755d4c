/*
 * Wraps a Provider so its get() runs at most once and every caller receives the same stored
 * result. instance holds the UNSET sentinel until the first get(), which uses double-checked
 * locking on the volatile field and then drops the factory.
 */
package di.scope;

import javax.inject.Provider;

public final class SingletonProvider
  implements Provider {
  private static final Object UNSET = new Object();
  private volatile Object instance;
  private volatile Provider factory;

  private SingletonProvider(Provider creator) {
    this.instance = UNSET;
    this.factory = creator;
  }

  /**
   * A provider that is already a SingletonProvider is returned unwrapped, avoiding a second
   * caching layer.
   */
  public static Provider of(Provider provider) {
    Preconditions.checkNotNull(provider);
    if (provider instanceof SingletonProvider)
      return provider;
    return new SingletonProvider(provider);
  }

  public Object get() {
    Object prev = this.instance;
    if (prev == UNSET) {
      synchronized (this) {
        prev = this.instance;
        if (prev == UNSET) {
          prev = this.factory.get();
          // If factory.get() calls back into get() on the same thread, the reentrant lock lets the
          // inner call store an instance first; checkResult then throws when the outer result
          // differs.
          this.instance = checkResult(this.instance, prev);


          // Once a result is stored the factory is no longer needed, so dropping it lets what it
          // references be collected.
          this.factory = null;
        }
      }
    }
    return prev;
  }

  public static Object checkResult(Object prev, Object result) {
    if (prev != UNSET && prev != result)
      throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " +
                                      prev + " & " + result + ". This is likely due to a circular dependency.");



    return result;
  }
}
