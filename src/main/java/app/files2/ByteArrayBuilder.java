/*
 * Accumulates single bytes into a growable array: write() appends one byte at a time after
 * ensureCapacity makes room, and toByteArray() returns a trimmed copy of the bytes written so far.
 * reset() rewinds the write position but keeps the array, while allocate() replaces the array.
 */
package app.files2;

import util.Importer;

public class ByteArrayBuilder implements Importer {
    private byte[] buffer;
    private int position;
    private float growthFactor = 1.1F;

    public ByteArrayBuilder() {
        this(1024);
    }

    public ByteArrayBuilder(int initialSize) {
        this.allocate(initialSize);
    }

    /**
     * New capacity is the larger of position + minCapacity and the old length times growthFactor;
     * e.g. a full 1024-byte buffer needing 1 more byte grows to max(1025, 1126) = 1126 bytes.
     */
    private void ensureCapacity(int minCapacity) {
        final var oldBuffer = buffer;

        // Grow if needed
        if ((oldBuffer.length - position) < minCapacity) {
            // Math.max lets a zero-length buffer from allocate(0) still grow to at least one byte.
            final int oldCapacity = Math.max(1, oldBuffer.length);
            final var capacity = Math.max(position + minCapacity, (int) (oldCapacity * growthFactor));
            final var newBuffer = new byte[capacity];

            // Copy the bytes written so far
            copyTo(0, newBuffer, 0, this.size());
            buffer = newBuffer;

            // Growth factor increase
            growthFactor = (growthFactor < 2.0F) ? (growthFactor * growthFactor) : growthFactor;

        }
    }

    public void copyTo(final int s, final byte[] b, final int t, final int l) {
        System.arraycopy(buffer, s, b, t, l);
    }

    public void reset() {
        position = 0;
    }

    public void allocate(int capacity) {
        buffer = new byte[capacity];
        position = 0;
    }

    public int size() {
        return position;
    }

    public byte[] toByteArray() {
        final var newBuffer = new byte[position];
        System.arraycopy(buffer, 0, newBuffer, 0, position);
        return newBuffer;
    }

    public ByteArrayBuilder write(int b) {
        ensureCapacity(1);
        buffer[position++] = (byte) b;
        return this;
    }
}
