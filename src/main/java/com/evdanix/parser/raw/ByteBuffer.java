/*
 * A growable byte array that collects values one at a time and returns a trimmed copy; clear only
 * resets the count, so the grown storage is reused.
 */
package com.evdanix.parser.raw;

class ByteBuffer {
	private int length;
	private byte[] buffer;
	
	public ByteBuffer() {
		this.buffer = new byte[10240];
	}
	
	public void add(final int value) {
		if(this.length == this.buffer.length) {
			// When full, capacity grows by half, for example from 10240 to 15360 bytes.
			final byte[] newBuffer = new byte[this.buffer.length + (this.buffer.length >> 1)];
			System.arraycopy(this.buffer, 0, newBuffer, 0, this.length);
			this.buffer = newBuffer;
		}
		// The cast keeps only the low eight bits of the value.
		this.buffer[this.length++] = (byte)value;
	}
	
	public void clear() {
		this.length = 0;
	}
	
	public byte[] toArray() {
		final byte[] data = new byte[this.length];
		System.arraycopy(this.buffer, 0, data, 0, this.length);
		return data;
	}
	
	@Override
	public String toString() {
		return "[ByteBuffer bufferSize=" + this.length + " buffer=" + new String(this.buffer, 0, this.length) + "]";
	}
}
