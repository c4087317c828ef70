package nl.solvotra.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Checks that the language bundle holds every literal key that the sources of all parts pass to
 * Translation.get or Translation.format.
 */
public class LanguageBundleTest {
	/**
	 * A string literal that is the whole first argument; keys built at run time, such as
	 * "prefix_" + value, do not match.
	 */
	private static final Pattern CALL = Pattern
			.compile("Translation\\s*\\.\\s*(get|format)\\s*\\(\\s*\"([^\"\\\\]*)\"\\s*[,)]");

	@Test
	public void bundleHoldsEveryLiteralKey() throws IOException {
		// Module tests run in the module directory, so its parent is the repository root.
		Path root = Paths.get("..").toAbsolutePath().normalize();
		List<Path> sources = new ArrayList<Path>();
		try (Stream<Path> walk = Files.walk(root)) {
			walk.filter(p -> p.toString().replace('\\', '/').contains("/src/main/java/")
					&& p.toString().endsWith(".java")).forEach(sources::add);
		}
		TreeSet<String> keys = new TreeSet<String>();
		TreeSet<String> formatKeys = new TreeSet<String>();
		for (Path source : sources) {
			Matcher m = CALL.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
			while (m.find()) {
				keys.add(m.group(2));
				if (m.group(1).equals("format")) {
					formatKeys.add(m.group(2));
				}
			}
		}
		assertFalse(keys.isEmpty());

		// Translation.get gives the key itself back when the bundle has no text for it.
		List<String> missing = new ArrayList<String>();
		for (String key : keys) {
			if (Translation.get(key).equals(key)) {
				missing.add(key);
			}
		}
		assertEquals(new ArrayList<String>(), missing);

		// A malformed placeholder makes String.format throw; unused values are ignored.
		for (String key : formatKeys) {
			Translation.format(key, "1", "2", "3", "4", "5", "6");
		}
	}
}
