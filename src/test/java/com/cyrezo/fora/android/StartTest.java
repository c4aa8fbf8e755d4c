/*
 * Runs Start.replay against a named pipe made with mkfifo, while a second thread plays the user.
 * That thread writes one command, waits until the captured output shows it was handled, and only
 * then writes the next. Because the echo of the first line appears before the second line exists,
 * each line must run as it arrives.
 */
package com.cyrezo.fora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.RecordingWebView.class)
public class StartTest
{
	/**
	 * The start reads a named pipe line by line: the page of a line is printed before the user
	 * writes the next one.
	 */
	@Test public void eachLineRunsAsItArrives() throws Exception
	{
		final File pipe = new File(Files.createTempDirectory("start").toFile(), "commands");
		// Exit code 0 from mkfifo means the pipe was created.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PrintStream console = System.out;
		final boolean[] answered = {false};
		final Thread user = new Thread(() ->
		{
			// Opening a FIFO for writing blocks until replay opens it for reading.
			try (Writer commands = new FileWriter(pipe))
			{
				commands.write("nav://splash\n");
				commands.flush();
				// Polls every 100 ms for at most 60 seconds, and answered records whether the
				// first echo was seen.
				for (final long end = System.currentTimeMillis() + 60000; !answered[0] && System.currentTimeMillis() < end; Thread.sleep(100))
				{
					answered[0] = out.toString().contains("> nav://splash");
				}
				// Closing the writer at the end of the try gives replay end of file, so replay
				// returns.
				commands.write("nav://more\n");
			}
			catch (final Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		user.start();
		// Output is captured in out, which the user thread polls, and replay reads the pipe path
		// from the commands property.
		System.setOut(new PrintStream(out, true));
		System.setProperty("commands", pipe.getPath());
		try
		{
			new Start().replay();
		}
		finally
		{
			// Restoring the console and clearing the property in finally keeps later tests from
			// printing into out or reading the pipe.
			System.setOut(console);
			System.clearProperty("commands");
		}
		user.join();
		assertTrue(answered[0]);
		assertTrue(out.toString().contains("> nav://more"));
	}
}
