package com.evdanix.parser.raw;

/**
 * Growable byte buffer that starts with 10240 bytes of capacity.
 */
class a_2 {
	private int a;
	private byte[] b;
	
	public a_2() {
		this.b = new byte[10240];
	}
	
	public void a(final int value) {
		if(this.a == this.b.length) {
			// Grows by half, for example from 10240 to 15360.
			final byte[] newBuffer = new byte[this.b.length + (this.b.length >> 1)];
			System.arraycopy(this.b, 0, newBuffer, 0, this.a);
			this.b = newBuffer;
		}
		// Only the low 8 bits of value are kept.
		this.b[this.a++] = (byte)value;
	}
	
	/**
	 * Resets the length but keeps the capacity.
	 */
	public void b() {
		this.a = 0;
	}
	
	/**
	 * Returns a copy of only the filled part.
	 */
	public byte[] c() {
		final byte[] data = new byte[this.a];
		System.arraycopy(this.b, 0, data, 0, this.a);
		return data;
	}
	
	@Override
	public String toString() {
		return "[ByteBuffer bufferSize=" + this.a + " buffer=" + new String(this.b, 0, this.a) + "]";
	}
}
