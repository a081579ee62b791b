package stubs.tcl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Stands in for the layout files a base station's configuration tool makes for a TCL device
 * (the binary ".dat" page layout that module/tcl/data/TCLDBParser reads), which can't be had.
 * Writes the sample home's Kitchen panel (device 204: two_way_obj module "TCL", vfd "TCL", so the
 * app reads ".data/TwoWay/TCL/TCL") into TwoWay.tar.gz, the archive the app fetches over RMS/FTP
 * and unpacks into .data/TwoWay/ (utils/CUtil.InitTCLFiles).
 *
 * Format (little-endian, as TCLDBParser.Init reads it): header [hdr bytes 4][file checksum 4]
 * [header checksum 4][type 32][file size 4][version 4]; version 0x10013000 = two orientations:
 * [device count 1] then per device [type 1][width 4][height 4][device offset 4]. A device:
 * [size 4][name len 1][name], page table [size 4][count 4], per page [size 4][name len 1][name]
 * [link page 4][layer count 4], each layer [size 4][widget count 4] + widgets; a widget
 * [size 4][id len 4][id][type 1] + the type's body (0 button: rect, gif, invert, 4 graphic states,
 * item count; 1 image / 2 text: rect, gif, invert, 2 graphic states; 8 slider / 9 progress: rect,
 * scroll type, state type, back image, scroll image; 11 hybrid: the same and an indicator image; 10 gesture: rect, gif, invert;
 * 6 list: row count, then each row as a button's body). Strings carry their NUL.
 */
public final class TclLayout {
	/** The page the stand-in's TCL server shows first. */
	public static final String PAGE = "Main";
	/** Device 1 is the landscape layout, device 2 the portrait one (the one Robolectric shows). */
	/** Images of the page: "C:" names are read from .data/TwoWay/TCL/customImg/ (TCL_BitmapControl). */
	static final String BAR = "C:bar.png", KNOB = "C:knob.png", LOGO = "C:logo.png";
	static final int[][] DEVICES = { { 1, 1280, 720 }, { 2, 720, 1280 } };

	private TclLayout() {
	}

	/** The page's widgets: a text, a button, a slider, a vertical progress bar, a hybrid slider-progress, an image, a swipe area and a one-row list. */
	static byte[] page(String name) {
		Out widgets = new Out();
		widgets.bytes(widget("lbl_status", 2, etc(rect(40, 60, 680, 160), graphic("Idle", 0xFFFFFF), graphic("Idle", 0xFFFFFF))));
		widgets.bytes(widget("btn_play", 0, button(rect(40, 220, 340, 340), "Play")));
		widgets.bytes(widget("btn_stop", 0, button(rect(380, 220, 680, 340), "Stop")));
		widgets.bytes(widget("sld_level", 8, slider(rect(40, 420, 680, 500), 1)));
		widgets.bytes(widget("prg_meter", 9, slider(rect(600, 560, 680, 760), 0)));
		widgets.bytes(widget("hyb_range", 11, hybrid(rect(40, 1220, 540, 1260))));
		widgets.bytes(widget("img_logo", 1, etc(rect(40, 560, 200, 720), graphic("", 0xFFFFFF, LOGO), graphic("", 0xFFFFFF, LOGO))));
		widgets.bytes(widget("gst_swipe", 10, new Out().sized(new Out().bytes(rect(40, 800, 680, 1200)).u8(0).u8(0).toBytes()).toBytes()));
		widgets.bytes(widget("lst_one", 6, new Out().sized(new Out().le32(1).bytes(button(rect(220, 600, 580, 680), "Row")).toBytes()).toBytes()));
		Out layer1 = new Out().le32(9).bytes(widgets.toBytes());
		Out layer2 = new Out().le32(0);
		Out body = new Out().u8(name.length() + 1).cstr(name).le32(-1).le32(2).sized(layer1.toBytes()).sized(layer2.toBytes());
		return new Out().sized(body.toBytes()).toBytes();
	}

	static byte[] device(String name) {
		byte[] page = page(PAGE);
		Out table = new Out().le32(1).bytes(page);
		Out body = new Out().u8(name.length() + 1).cstr(name).sized(table.toBytes());
		return new Out().sized(body.toBytes()).toBytes();
	}

	/** The whole .dat file. */
	public static byte[] dat() {
		int nHeader = 52 + 1 + DEVICES.length * 13;
		byte[][] devs = { device("Landscape"), device("Portrait") };
		Out o = new Out().le32(nHeader).le32(0).le32(0).fixed("TCL", 32);
		int nSize = nHeader;
		for (byte[] d : devs)
			nSize += d.length;
		o.le32(nSize).le32(0x10013000).u8(DEVICES.length);
		int nAddr = nHeader;
		for (int i = 0; i < DEVICES.length; i++) {
			o.u8(DEVICES[i][0]).le32(DEVICES[i][1]).le32(DEVICES[i][2]).le32(nAddr);
			nAddr += devs[i].length;
		}
		for (byte[] d : devs)
			o.bytes(d);
		return o.toBytes();
	}

	private static Path s_archive;

	/** TwoWay.tar.gz, made once per process in a temporary folder (the RMS file list names it). */
	public static synchronized Path archive() {
		try {
			if (s_archive == null)
				s_archive = twoWayArchive(Files.createTempDirectory("bs-tcl"));
			return s_archive;
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** Writes TwoWay.tar.gz (entry "TCL/TCL") into dir and returns its path. */
	public static Path twoWayArchive(Path dir) throws IOException {
		byte[] dat = dat();
		Path out = dir.resolve("TwoWay.tar.gz");
		try (OutputStream f = Files.newOutputStream(out);
				TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(f))) {
			TarArchiveEntry folder = new TarArchiveEntry("TCL/");
			tar.putArchiveEntry(folder);
			tar.closeArchiveEntry();
			TarArchiveEntry e = new TarArchiveEntry("TCL/TCL");
			e.setSize(dat.length);
			tar.putArchiveEntry(e);
			tar.write(dat);
			tar.closeArchiveEntry();
			image(tar, BAR, 640, 40, 0x606060);
			image(tar, KNOB, 40, 40, 0xFFFFFF);
			image(tar, LOGO, 64, 64, 0x2080FF);
		}
		return out;
	}

	/** A plain PNG of one colour, as TCL/customImg/<name without "C:">. */
	private static void image(TarArchiveOutputStream tar, String name, int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		TarArchiveEntry e = new TarArchiveEntry("TCL/customImg/" + name.substring(2));
		e.setSize(png.size());
		tar.putArchiveEntry(e);
		tar.write(png.toByteArray());
		tar.closeArchiveEntry();
	}

	private static byte[] widget(String id, int type, byte[] body) {
		Out w = new Out().le32(id.length() + 1).cstr(id).u8(type).bytes(body);
		return new Out().sized(w.toBytes()).toBytes();
	}

	private static byte[] rect(int l, int t, int r, int b) {
		return new Out().le32(l).le32(t).le32(r).le32(b).toBytes();
	}

	private static byte[] button(byte[] rect, String text) {
		Out b = new Out().bytes(rect).u8(0).u8(0);
		b.bytes(graphic(text, 0xFFFFFF)).bytes(graphic(text, 0x000000)).bytes(graphic(text, 0x808080)).bytes(graphic(text, 0xFFFFFF));
		b.le32(0);
		return new Out().sized(b.toBytes()).toBytes();
	}

	private static byte[] etc(byte[] rect, byte[] normal, byte[] pressed) {
		Out e = new Out().bytes(rect).u8(0).u8(0).bytes(normal).bytes(pressed);
		return new Out().sized(e.toBytes()).toBytes();
	}

	/** A slider or progress bar (scroll type 1 horizontal, 0 vertical; state type 0) over the archive's bar and knob images. */
	private static byte[] slider(byte[] rect, int nScrollType) {
		Out s = new Out().bytes(rect).u8(nScrollType).u8(0).le32(BAR.length() + 1).cstr(BAR).le32(KNOB.length() + 1).cstr(KNOB);
		return new Out().sized(s.toBytes()).toBytes();
	}

	/** A horizontal slider-progress hybrid: the slider's body over the bar (background and fill), then the knob as indicator. */
	private static byte[] hybrid(byte[] rect) {
		Out s = new Out().bytes(rect).u8(1).u8(0).le32(BAR.length() + 1).cstr(BAR).le32(BAR.length() + 1).cstr(BAR).le32(KNOB.length() + 1).cstr(KNOB);
		return new Out().sized(s.toBytes()).toBytes();
	}

	/** A graphic state: text shown, centred, 24 pt Arial, its colour, a dark grey background. */
	private static byte[] graphic(String text, int color) {
		return graphic(text, color, "");
	}

	private static byte[] graphic(String text, int color, String image) {
		Out g = new Out().u8(text.isEmpty() ? 0 : 1);
		if (text.isEmpty())
			g.u8(0);
		else
			g.u8(text.length() + 1).cstr(text);
		g.u8(0).u8(0);
		// text info: h align 1 (centre), v align 0 (centre), line spacing, offsets
		g.u8(1).u8(0).u8(0).le32(0).le32(0);
		// font: height 240, width, escapement, orientation, weight 400, 8 flag bytes, face name
		g.le32(240).le32(0).le32(0).le32(0).le32(400);
		for (int i = 0; i < 8; i++)
			g.u8(0);
		g.u8(6).cstr("Arial");
		g.le32(color).u8(0);
		if (image.isEmpty())
			g.le32(0);
		else
			g.le32(image.length() + 1).cstr(image);
		g.le32(0x303030);
		return new Out().sized(g.toBytes()).toBytes();
	}

	/** Little-endian writer; sized() prefixes a block with its length. */
	static final class Out {
		private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();

		Out u8(int v) {
			m_out.write(v);
			return this;
		}

		Out le32(int v) {
			return u8(v).u8(v >> 8).u8(v >> 16).u8(v >> 24);
		}

		Out bytes(byte[] b) {
			m_out.write(b, 0, b.length);
			return this;
		}

		Out cstr(String s) {
			return bytes(s.getBytes(StandardCharsets.ISO_8859_1)).u8(0);
		}

		Out fixed(String s, int n) {
			byte[] b = new byte[n];
			byte[] t = s.getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(t, 0, b, 0, Math.min(t.length, n - 1));
			return bytes(b);
		}

		Out sized(byte[] body) {
			return le32(body.length).bytes(body);
		}

		byte[] toBytes() {
			return m_out.toByteArray();
		}
	}
}
