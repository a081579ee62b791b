package stubs.bs;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Byte helpers of the base-station stand-in: the app's wire formats are little-endian
 * (DBParser.IntToByte / ByteToInt), strings are plain bytes, NUL-padded in fixed fields.
 */
public final class Bytes {
	private Bytes() {
	}

	public static int le16(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
	}

	public static int le32(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
	}

	public static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int got = 0;
		while (got < n) {
			int r = in.read(b, got, n - got);
			if (r < 0)
				throw new EOFException();
			got += r;
		}
		return b;
	}

	public static String hex(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len && off + i < b.length; i++)
			sb.append(String.format("%02x", b[off + i]));
		return sb.toString();
	}

	/** Growing little-endian writer. */
	public static final class Out {
		private final ByteArrayOutputStream m = new ByteArrayOutputStream();

		public Out u8(int v) {
			m.write(v & 0xff);
			return this;
		}

		public Out le16(int v) {
			return u8(v).u8(v >> 8);
		}

		public Out le32(int v) {
			return le16(v).le16(v >> 16);
		}

		public Out bytes(byte[] b) {
			m.write(b, 0, b.length);
			return this;
		}

		/** Plain string bytes, no length, no terminator. */
		public Out str(String s) {
			return bytes(s.getBytes(StandardCharsets.UTF_8));
		}

		/** One length byte followed by the string bytes. */
		public Out str8(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			return u8(b.length).bytes(b);
		}

		/** A fixed-size field, NUL padded (and cut to size). */
		public Out fixed(String s, int size) {
			byte[] b = new byte[size];
			byte[] v = s.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(v, 0, b, 0, Math.min(size, v.length));
			return bytes(b);
		}

		public int size() {
			return m.size();
		}

		public byte[] toBytes() {
			return m.toByteArray();
		}
	}
}
