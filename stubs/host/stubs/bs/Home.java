package stubs.bs;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The sample home that the base-station stand-in serves and keeps in memory.
 *
 * Folder layout (stubs/home):
 *   model.json, core_model.json   the home's configuration, as the app's TC_Model/TC_CoreModel read it
 *   profiles/N/position.info      one profile per folder N (its object/client ID); first line
 *                                 "name\tdesc"; a model.json/core_model.json here overrides the shared one
 *   state.json                    the base station's own live state at start (clock zone, weather,
 *                                 sun, what each room plays); changed in memory by commands
 *   Custom/                       the home's own pictures (menu buttons' "image"), served packed
 *                                 as custom_images.tar, which the app unpacks into .data/Custom/
 * RMS names: M<group E205>_O<object ID, 16 hex>_1_<file name>, the form common/RMS.java parses.
 */
public final class Home {
	/** Group of the profile files: 'M' (model group) with the phone model ID 0xE205. */
	static final String GROUP = "ME205";

	/** One file in the RMS list: its RMS name, its source in the home folder, its version. */
	public static final class RmsFile {
		public final String name;
		public final Path source;
		public final int version;
		/** The file's bytes where the base station makes it (an .info list); else null. */
		public final byte[] bytes;

		RmsFile(String name, Path source, int version) {
			this(name, source, version, null);
		}

		RmsFile(String name, Path source, int version, byte[] bytes) {
			this.name = name;
			this.source = source;
			this.version = version;
			this.bytes = bytes;
		}
	}

	public static final class Profile {
		public final int objectId;
		public final String name;
		public final String desc;
		final Path dir;

		Profile(int objectId, String name, String desc, Path dir) {
			this.objectId = objectId;
			this.name = name;
			this.desc = desc;
			this.dir = dir;
		}
	}

	public final Path dir;
	public final JsonObject model;
	public final JsonObject core;
	/** Live state (state.json as loaded, then changed by commands). Lock on it to change it. */
	public final JsonObject state;
	public final List<Profile> profiles = new ArrayList<>();
	/** Free key/value state for command handlers (e.g. "light/12/level"). */
	private final Map<String, String> m_values = new ConcurrentHashMap<>();

	public Home(Path dir) throws IOException {
		this.dir = dir;
		model = read(dir.resolve("model.json"));
		core = read(dir.resolve("core_model.json"));
		Path st = dir.resolve("state.json");
		state = Files.exists(st) ? read(st) : new JsonObject();
		try (Stream<Path> list = Files.list(dir.resolve("profiles"))) {
			list.filter(p -> p.getFileName().toString().matches("\\d+")).sorted((a, b) -> Integer
					.compare(Integer.parseInt(a.getFileName().toString()), Integer.parseInt(b.getFileName().toString())))
					.forEach(p -> {
						try {
							String first = Files.readAllLines(p.resolve("position.info"), StandardCharsets.UTF_8).get(0);
							int tab = first.indexOf('\t');
							profiles.add(new Profile(Integer.parseInt(p.getFileName().toString()),
									tab < 0 ? first : first.substring(0, tab), tab < 0 ? "" : first.substring(tab + 1), p));
						} catch (IOException e) {
							throw new IllegalStateException(e);
						}
					});
		}
	}

	private static JsonObject read(Path p) throws IOException {
		try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	public Profile profile(int objectId) {
		for (Profile p : profiles)
			if (p.objectId == objectId)
				return p;
		return null;
	}

	public List<RmsFile> rmsFiles() {
		List<RmsFile> files = new ArrayList<>();
		for (Profile p : profiles) {
			String prefix = String.format("%s_O%016X_1_", GROUP, p.objectId);
			files.add(new RmsFile(prefix + "position.info", p.dir.resolve("position.info"), 1));
			for (String f : new String[] { "model.json", "core_model.json" }) {
				Path own = p.dir.resolve(f);
				files.add(new RmsFile(prefix + f, Files.exists(own) ? own : dir.resolve(f), 1));
			}
			files.add(new RmsFile(prefix + "TwoWay.tar.gz", stubs.tcl.TclLayout.archive(), 1));
			files.add(new RmsFile(prefix + "custom_images.tar", customImages(), 1));
		}
		return files;
	}

	private Path m_customImages;

	/** custom_images.tar: the files of Custom/ at the archive's top, made once in a temporary folder. */
	private synchronized Path customImages() {
		if (m_customImages != null)
			return m_customImages;
		try (Stream<Path> list = Files.list(dir.resolve("Custom"))) {
			Path out = Files.createTempDirectory("bs-custom").resolve("custom_images.tar");
			try (TarArchiveOutputStream tar = new TarArchiveOutputStream(Files.newOutputStream(out))) {
				for (Path f : (Iterable<Path>) list.sorted()::iterator) {
					// its file's time: the same bytes in every process (a wall panel compares checksums)
					tar.putArchiveEntry(new TarArchiveEntry(f.toFile(), f.getFileName().toString()));
					Files.copy(f, tar);
					tar.closeArchiveEntry();
				}
			}
			return m_customImages = out;
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/**
	 * The RMS list of a wall panel (GET_VERSION with its model ID in the frame): the home's
	 * core_model.json and custom_images.tar in the model's info list
	 * (M<model>_A0000000000000000_...info, shared by the model's panels) and model.json in the panel's own info list (M<model>_O..._...info), each
	 * line as RMS.RMSDownFileInfo.loadInfo reads it: compress, compress ID, RMS name, size,
	 * version (hex), checksum (hex, RMS.GetFileChecksum's sum as a DWORD), checksum before
	 * compression, URL, from the base station. The "_C_" in the names makes the panel compare
	 * checksums with the info it installed last time.
	 */
	public List<RmsFile> panelFiles(int model) throws IOException {
		List<RmsFile> files = new ArrayList<>();
		String group = String.format("M%04X_", model);
		String[][] lists = { { "A0000000000000000", "core_model.json", "custom_images.tar" }, { "O0000000000000000", "model.json" } };
		for (String[] l : lists) {
			StringBuilder lines = new StringBuilder();
			List<RmsFile> listed = new ArrayList<>();
			for (int i = 1; i < l.length; i++) {
				String name = group + l[0] + "_C_" + l[i];
				Path src = l[i].endsWith(".tar") ? customImages() : dir.resolve(l[i]);
				byte[] b = Files.readAllBytes(src);
				lines.append(String.format("0\t0\t%s\t%d\t%x\t%x\t0\t\t1\n", name, b.length, 1, checksum(b)));
				listed.add(new RmsFile(name, src, 1));
			}
			files.add(new RmsFile(group + l[0] + "_C_" + l[1].replace(".json", ".info"), null, 1,
					lines.toString().getBytes(StandardCharsets.US_ASCII)));
			files.addAll(listed);
		}
		return files;
	}

	/** RMS.GetFileChecksum's sum of the file's bytes, kept to 32 bits. */
	static long checksum(byte[] b) {
		long sum = 0;
		for (int i = 0; i < b.length; i++)
			sum += (b[i] << i % 8 | b[i] >> (8 - i % 8));
		return sum & 0xFFFFFFFFL;
	}

	/** The rooms of core_model.json (data.rooms), in file order. */
	public List<JsonObject> rooms() {
		List<JsonObject> out = new ArrayList<>();
		JsonArray rooms = core.getAsJsonObject("data").getAsJsonArray("rooms");
		for (JsonElement e : rooms)
			out.add(e.getAsJsonObject());
		return out;
	}

	public JsonObject room(int roomId) {
		for (JsonObject r : rooms())
			if (r.get("id").getAsInt() == roomId)
				return r;
		return null;
	}

	/** A device of a room: the "obj" of data.rooms[id].devices[]. */
	public JsonObject device(int roomId, int deviceId) {
		JsonObject r = room(roomId);
		if (r == null || !r.has("devices"))
			return null;
		for (JsonElement e : r.getAsJsonArray("devices")) {
			JsonObject d = e.getAsJsonObject().getAsJsonObject("obj");
			if (d != null && d.get("id").getAsInt() == deviceId)
				return d;
		}
		return null;
	}

	public String get(String key, String def) {
		return m_values.getOrDefault(key, def);
	}

	public int getInt(String key, int def) {
		String v = m_values.get(key);
		return v == null ? def : Integer.parseInt(v);
	}

	public void set(String key, Object value) {
		m_values.put(key, String.valueOf(value));
	}

	/** state.json object at a top-level key (empty when absent). */
	public JsonObject stateObject(String key) {
		synchronized (state) {
			JsonElement e = state.get(key);
			return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		}
	}
}
