/*
 * Checks that RandomAccessFileEX keeps track of the read position: mark and reset return to a
 * saved offset, and skip is held to the file's length.
 */
package com.bratevo.tcandroid.data;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomAccessFileEXTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Writes the bytes to a new temporary file and opens it read-only, so each test starts at
	 * offset 0.
	 */
	private RandomAccessFileEX open(byte[] content) throws Exception {
		File file = m_tmp.newFile();
		Files.write(file.toPath(), content);
		return new RandomAccessFileEX(file.getPath(), "r");
	}

	@Test
	public void resetGoesBackToTheMarkedPosition() throws Exception {
		try (RandomAccessFileEX file = open(new byte[] {10, 11, 12, 13, 14, 15})) {
			assertEquals(2, file.skip(2));
			file.mark(0);
			byte[] buf = new byte[3];
			// Reading three bytes from offset 2 moves the position to 5, so the reset below must
			// bring it back to 2, where byte 12 is.
			assertEquals(3, file.read(buf, 0, 3));
			assertEquals(5, file.getPosition());
			file.reset();
			assertEquals(2, file.getPosition());
			assertEquals(12, file.read());
		}
	}

	@Test
	public void skipStopsAtTheEndOfTheFile() throws Exception {
		try (RandomAccessFileEX file = open(new byte[] {1, 2, 3})) {
			// Asking to skip 10 bytes in a 3-byte file returns 3, and the next read gives -1 for
			// the end of the file.
			assertEquals(3, file.skip(10));
			assertEquals(-1, file.read());
		}
	}
}
