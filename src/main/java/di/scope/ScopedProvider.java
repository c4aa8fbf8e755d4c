/*
 * Marker subtype of javax.inject.Provider that adds no methods.
 */
package di.scope;

import javax.inject.Provider;

public interface ScopedProvider extends Provider {}
