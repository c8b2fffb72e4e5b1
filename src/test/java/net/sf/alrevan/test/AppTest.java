/*
 * Tests App.main, which writes one project folder per entry under src/it, each holding a pom.xml
 * and a goals.txt. One test runs main in the working directory and checks the folder count, the
 * substituted values, the CRLF line endings and the goal text. The other two load App and its two
 * templates through an isolated class loader: once from a folder whose path has a space, once from
 * a jar, where main must throw an IOException.
 */
package net.sf.alrevan.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Passes only if the text ends in CRLF and no bare LF remains once every CRLF pair is removed;
	 * for example "a\r\nb\n" fails the second check.
	 */
	private static void assertCrlf(String s) {
		assertTrue(s.endsWith("\r\n"));
		assertFalse(s.replace("\r\n", "").contains("\n"));
	}

	@Test
	public void writesOneProjectPerEntry() throws Exception {
		File outputDir = new File("src/it");
		File derby = new File(outputDir, "openjpa-1_0_3_derby");
		// Seeding the derby pom with "old" shows that main overwrites an existing file, since the
		// asserts below need the new content.
		derby.mkdirs();
		Files.write(new File(derby, "pom.xml").toPath(), "old".getBytes(StandardCharsets.UTF_8));

		App.main(new String[0]);

		File[] projects = outputDir.listFiles((dir, name) -> name.startsWith("openjpa-") && new File(dir, name).isDirectory());
		assertEquals(19, projects.length);

		String pom = read(new File(derby, "pom.xml"));
		assertTrue(pom.contains("1.0.3"));
		assertTrue(pom.contains(App.DRIVER_DERBY));
		assertTrue(pom.contains(App.URL_DERBY));
		assertTrue(pom.contains(">derby<"));
		// No placeholder from {0} to {9} may be left unfilled from the template.
		assertFalse(Pattern.compile("\\{[0-9]\\}").matcher(pom).find());
		assertCrlf(pom);
		assertTrue(read(new File(outputDir, "openjpa-2_2_1_hsql/pom.xml")).contains(">sa<"));

		// The expected text appends CRLF after every line of baseGoals.txt, so the output must
		// match exactly, trailing CRLF included.
		StringBuilder goals = new StringBuilder();
		for(String line : Files.readAllLines(Paths.get(App.class.getResource("/baseGoals.txt").toURI()))){
			goals.append(line).append("\r\n");
		}
		assertEquals(goals.toString(), read(new File(derby, "goals.txt")));
	}

	/**
	 * Only these resources are copied for the isolated runs: the App class and its two templates.
	 */
	private static final String[] CLASSPATH = {"net/sf/alrevan/test/App.class", "basePom.xml", "baseGoals.txt"};

	private static void runMain(File classpath) throws Exception {
		// With a null parent the loader sees only the given folder or jar plus bootstrap classes,
		// so App and its resources load from there and not from the test classpath.
		try(URLClassLoader loader = new URLClassLoader(new URL[]{classpath.toURI().toURL()}, null)){
			Class<?> app = Class.forName(App.class.getName(), true, loader);
			// The cast to Object passes the empty array as the single argument instead of
			// spreading it as varargs.
			app.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		}
	}

	@Test
	public void runsFromAFolderWithASpace() throws Exception {
		File root = tmp.newFolder("my project");
		File classes = new File(root, "target/classes");
		for(String name : CLASSPATH){
			File f = new File(classes, name);
			f.getParentFile().mkdirs();
			Files.copy(Paths.get(App.class.getResource("/" + name).toURI()), f.toPath());
		}
		// The output is expected under root/src, two levels above target/classes, so the assertion
		// below checks that main finds its output folder from where its classes were loaded,
		// despite the space in the path.
		new File(root, "src").mkdir();

		runMain(classes);

		assertTrue(read(new File(root, "src/it/openjpa-1_0_3_derby/pom.xml")).contains(App.URL_DERBY));
	}

	@Test
	public void stopsWhenTemplatesAreInAJar() throws Exception {
		File jar = tmp.newFile("app.jar");
		try(JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))){
			for(String name : CLASSPATH){
				out.putNextEntry(new JarEntry(name));
				Files.copy(Paths.get(App.class.getResource("/" + name).toURI()), out);
			}
		}
		try{
			runMain(jar);
			fail("main ran from a jar");
		}catch(InvocationTargetException e){
			assertTrue(e.getCause() instanceof IOException);
			assertTrue(e.getCause().getMessage().startsWith("File does not exist: "));
		}
	}
}
