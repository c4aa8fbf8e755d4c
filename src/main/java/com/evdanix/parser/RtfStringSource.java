package com.evdanix.parser;

import com.rtfparserkit.parser.IRtfSource;

import java.io.IOException;

/**
 * {@link IRtfSource} implementation wrapping an existing {@link String}.
 *
 */
public class RtfStringSource implements IRtfSource {
	
	// the data wrapped by this instance.
	private final String data;

	// the current index in the data.
	private int index;
	
	public RtfStringSource(final String data) {
		this.data = data;
	}
	
	@Override
	public int read() {
		// Characters come back as 0..65535, so -1 cannot be mistaken for data.
		if(this.index == this.data.length()) return -1; // EOF
		
		return this.data.charAt(this.index++);
	}
	
	@Override
	public void unread(final int value) throws IOException {
		// The value is ignored and the index just steps back. It cannot go before the start.
		if(this.index == 0) {
			throw new IOException("Unread not possible");
		} else {
			this.index--;
		}
	}
	
	@Override
	public int read(final byte[] buffer) {
		// Byte reads are not supported by this source.
		throw new UnsupportedOperationException();
	}
}
