package scheduling;

import android.content.Context;

import clock.ModuleConfig;

/**
 * What a transport backend is created with: the application context and the two clocks.
 */
public final class Suggestion {
    private final Context applicationContext;
    private final ModuleConfig wallClock;
    private final ModuleConfig uptimeClock;

    public Suggestion(Context applicationContext, ModuleConfig wallClock, ModuleConfig uptimeClock) {
        this.applicationContext = applicationContext;
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
    }
}
