/*
 * Scans every main source file for references of the form R.type.name. Through Robolectric's
 * resources, it checks that each referenced field's id resolves back to a resource of the same
 * type and name in the app's package, which catches committed ids that point at the wrong
 * resource.
 */
package com.cyvovan.kongqueyun;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Each committed R field that the code uses resolves to a resource of its own type and name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

	@Test
	public void committedIdsResolveToTheirNames() throws Exception {
		TreeSet<String> used = new TreeSet<>();
		// The lookbehind rejects references preceded by a word character or dot, such as
		// android.R.id.x, so only the app's own R is collected.
		Pattern ref = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// R.java declares the fields rather than using them, so it is skipped.
			files.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java")).forEach(p -> {
				try {
					Matcher m = ref.matcher(new String(Files.readAllBytes(p), "UTF-8"));
					while (m.find()) {
						// Styleable entries are attribute arrays and indexes, not resource ids, so
						// they cannot be resolved by name.
						if (!m.group(1).equals("styleable")) {
							used.add(m.group(1) + "/" + m.group(2));
						}
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			});
		}
		for (String name : used) {
			String[] parts = name.split("/");
			// Reads the static int by reflection from the nested class; for example, id/web is
			// read as the field web of R$id.
			int id = Class.forName(R.class.getName() + "$" + parts[0]).getField(parts[1]).getInt(null);
			assertEquals(R.class.getPackage().getName() + ":" + name,
					RuntimeEnvironment.getApplication().getResources().getResourceName(id));
		}
	}
}
