/*
 * Abstract container exposing the transport runtime and its event store; closing it closes the
 * event store, and its nested Builder takes the application context before build().
 */
package transport;

import android.content.Context;

import storage.EventStore;

import java.io.Closeable;
import java.io.IOException;

abstract class RuntimeComponent implements Closeable {

    abstract TransportRuntime getTransportRuntime();

    abstract EventStore getDbHelper();

    @Override
    public void close() throws IOException {
        getDbHelper().close();
    }

    interface Builder {
        Builder setContext(Context applicationContext);

        RuntimeComponent build();
    }
}
