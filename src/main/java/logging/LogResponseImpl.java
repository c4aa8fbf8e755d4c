/*
 * Immutable holder for the wait before the next request, equal to any LogResponse reporting the
 * same wait.
 */
package logging;

final class LogResponseImpl extends LogResponse {

    private final long nextRequestWaitMillis;

    LogResponseImpl(final long nextRequestWaitMillis) {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    @Override
    public long getNextRequestWaitMillis() {
        return nextRequestWaitMillis;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        // Accepts any LogResponse, not just this class, comparing through the getter.
        if (!(o instanceof LogResponse))
            return false;
        final LogResponse that = (LogResponse) o;
        return this.nextRequestWaitMillis == that.getNextRequestWaitMillis();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit value into an int as Long.hashCode does, then XORs in the constant
        // 1000003.
        return ((int) (nextRequestWaitMillis ^ (nextRequestWaitMillis >>> 32))) ^ 1000003;
    }

    @Override
    public String toString() {
        return "LogResponse{" +
                "nextRequestWaitMillis=" + nextRequestWaitMillis +
                '}';
    }
}
