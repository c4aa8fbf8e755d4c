/*
 * Provider that builds an Uploader from an Android context and a Suggestion, resolving both
 * providers again on each get() and delegating to newInstance.
 */
package scheduling;

import android.content.Context;

import javax.inject.Provider;

import di.scope.ScopedProvider;

public final class UploaderFactory implements ScopedProvider {
    private final Provider<Context> contextProvider;

    private final Provider<Suggestion> jobInfoProvider;

    public UploaderFactory(Provider<Context> contextProvider,
                           Provider<Suggestion> jobInfoProvider
    ) {
        this.contextProvider = contextProvider;
        this.jobInfoProvider = jobInfoProvider;
    }

    public static UploaderFactory create(Provider<Context> contextProvider,
                                         Provider<Suggestion> jobInfoProvider
    ) {
        return new UploaderFactory(contextProvider, jobInfoProvider);
    }

    /**
     * jobInfo is typed Object and cast to Suggestion, so any other type fails here with
     * ClassCastException, while null passes through the cast.
     */
    public static Uploader newInstance(Context context, Object jobInfo) {
        return new Uploader(context, (Suggestion) jobInfo);
    }

    @Override
    public Uploader get() {
        return newInstance(contextProvider.get(), jobInfoProvider.get());
    }
}
