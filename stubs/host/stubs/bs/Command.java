package stubs.bs;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One command frame that reached the base-station stand-in's command channel, and the pieces a
 * handler uses to answer it (see CommandServer for the frame layout).
 */
public final class Command {
	/** Answers one command. Register with BaseStation.handle(cmd, handler). */
	public interface Handler {
		Reply handle(Command c) throws Exception;
	}

	/** The answer frame: a command number and its payload, or no answer at all. */
	public static final class Reply {
		public static final int ACK = 0xFFFD;
		public static final int NACK = 0xFFFE;

		public final int cmd;
		public final byte[] payload;

		private Reply(int cmd, byte[] payload) {
			this.cmd = cmd;
			this.payload = payload;
		}

		public static Reply of(int cmd, byte[] payload) {
			return new Reply(cmd, payload == null ? new byte[0] : payload);
		}

		public static Reply of(int cmd, Bytes.Out payload) {
			return of(cmd, payload.toBytes());
		}

		public static Reply ack() {
			return of(ACK, new byte[0]);
		}

		public static Reply nack() {
			return of(NACK, new byte[0]);
		}

		/** Sends nothing back (the app's wait times out). */
		public static Reply none() {
			return null;
		}
	}

	/** 51510 (before authorisation) or 51511 (after). */
	public final int port;
	public final int route;
	/** The authorisation ID the app sent (51511), or -1. */
	public final int authId;
	public final int cmd;
	public final int reserve;
	public final byte[] payload;
	public final BaseStation bs;
	private final OutputStream m_out;

	Command(BaseStation bs, int port, int route, int authId, int cmd, int reserve, byte[] payload, OutputStream out) {
		this.bs = bs;
		this.port = port;
		this.route = route;
		this.authId = authId;
		this.cmd = cmd;
		this.reserve = reserve;
		this.payload = payload;
		m_out = out;
	}

	public Home home() {
		return bs.home();
	}

	/** Payload value, little-endian; 0 when the payload is too short. */
	public int le32(int off) {
		return payload.length >= off + 4 ? Bytes.le32(payload, off) : 0;
	}

	public int le16(int off) {
		return payload.length >= off + 2 ? Bytes.le16(payload, off) : 0;
	}

	/** Sends one more frame on this connection (for handlers that answer with several). */
	public void send(Reply r) throws IOException {
		CommandServer.write(m_out, route, r);
	}

	@Override
	public String toString() {
		return "cmd=" + cmd + " port=" + port + " auth=" + authId + " payload=" + Bytes.hex(payload, 0, payload.length);
	}
}
