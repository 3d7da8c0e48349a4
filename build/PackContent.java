/*
 * Builds the app's two packed content files from one source directory. zip() walks a folder and
 * gathers every regular file into a map sorted by name, optionally turning each lessonNN subfolder
 * into one inner zip, and then writes the map as a zip in memory. write() XORs those bytes in
 * place with the key and saves them. main packs the data folder and then the assets folder with
 * the same key. The sorted names and the fixed entry time make identical input give identical
 * bytes.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Build step: packs the content into the app's data format, the zip archives XOR'ed with the
 * bytes of the package name that HomeActivity.unzip reads.
 * Usage: java build/PackContent.java PACKAGE CONTENT_DIR OUT_DIR
 * CONTENT_DIR/data goes to OUT_DIR/res/raw/data, CONTENT_DIR/assets to OUT_DIR/assets/assets.dat,
 * where each lessonNN folder becomes one plain nested entry lessonNN.zip.
 */
public class PackContent {
	// A fixed entry time keeps the output the same from build to build.
	static final LocalDateTime TIME = LocalDateTime.of(2000, 1, 1, 0, 0);

	public static void main(String[] args) throws IOException {
		// The key is the first argument's bytes in the platform's default charset. It must not be
		// empty, or write's i % key.length divides by zero on any non-empty data.
		byte[] key = args[0].getBytes();
		Path content = Paths.get(args[1]), out = Paths.get(args[2]);
		write(out.resolve("res/raw/data"), zip(content.resolve("data"), false), key);
		write(out.resolve("assets/assets.dat"), zip(content.resolve("assets"), true), key);
	}

	static byte[] zip(Path dir, boolean nestLessons) throws IOException {
		List<Path> files;
		try (Stream<Path> s = Files.walk(dir)) {
			files = s.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		// The TreeMap orders the entries by name, so the archive does not depend on the order
		// Files.walk returns.
		Map<String, byte[]> entries = new TreeMap<>();
		for (Path p : files) {
			Path rel = dir.relativize(p);
			// rel is relative to dir, so its first name is the top-level file or folder, for
			// example lesson01 in lesson01/img.png.
			String top = rel.getName(0).toString();
			// Only a path below a lessonNN folder takes this branch, so a plain top-level file
			// named lesson3 is stored as it is. The first file met zips the whole folder, and
			// containsKey skips its other files. For example, lesson01/img.png and lesson01/x.xml
			// both end up in the single entry lesson01.zip.
			if (nestLessons && rel.getNameCount() > 1 && top.matches("lesson\\d+")) {
				if (!entries.containsKey(top + ".zip"))
					entries.put(top + ".zip", zip(dir.resolve(top), false));
			} else
				entries.put(rel.toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the ZipOutputStream writes the archive's central directory, so toByteArray has
		// to run after this block.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				ZipEntry entry = new ZipEntry(e.getKey());
				entry.setTimeLocal(TIME);
				zip.putNextEntry(entry);
				zip.write(e.getValue());
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	// Byte i is XOR'ed with key[i % key.length], as HomeActivity.XORInputStream undoes it.
	static void write(Path file, byte[] data, byte[] key) throws IOException {
		// This changes the caller's array in place. Example: with a 3-byte key, byte 7 is XOR'ed
		// with key[1].
		for (int i = 0; i < data.length; i++)
			data[i] ^= key[i % key.length];
		// Creates the parent folders such as res/raw first, because Files.write does not create
		// them.
		Files.createDirectories(file.getParent());
		Files.write(file, data);
	}
}
