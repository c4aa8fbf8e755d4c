package scheduling;

import android.content.Context;

/**
 * The uploader of stored events: the application context and what its backends are created with.
 */
public final class Uploader {
    private final Context applicationContext;
    private final Suggestion creationContext;

    public Uploader(Context applicationContext, Suggestion creationContext) {
        this.applicationContext = applicationContext;
        this.creationContext = creationContext;
    }
}
