/*
 * Stand-in for the source interface of an RTF parser library kept under a renamed package: the
 * three members that RtfStringSource implements (nothing else in the tree uses either).
 */
package com.evdanix.parser;

import java.io.IOException;

public interface IRtfSource {
	int read() throws IOException;

	void unread(int c) throws IOException;

	int read(byte[] b) throws IOException;
}
