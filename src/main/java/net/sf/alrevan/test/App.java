/*
 * Generates one Maven integration-test directory under src/it for each version and database entry,
 * each holding a pom.xml built from the basePom.xml template and a goals.txt copied from
 * baseGoals.txt. main first fills the versions list through initList, then checks that both
 * templates exist, resolves the output directory, and writes both files for every entry in turn.
 * Each entry is a five-element array whose positions 0 to 4 fill the template placeholders {0} to
 * {4}.
 */
package net.sf.alrevan.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class App {
	/**
	 * Stays null until initList runs, so main must call initList before the loop reads it.
	 */
	private static List<String[]> versions = null;

	/**
	 * getSchemeSpecificPart drops the file: scheme from the resource URL to get a plain path,
	 * which gives a usable File only when the resources sit on disk rather than inside a jar.
	 */
	private static final File basePom = new File(URI.create(App.class.getResource("/basePom.xml").toString()).getSchemeSpecificPart());
	private static final File baseGoals = new File(URI.create(App.class.getResource("/baseGoals.txt").toString()).getSchemeSpecificPart());

	private static File outputDir;
	
	public static final String URL_H2 = "jdbc:h2:db/test/h2/junit_H2";
	public static final String URL_HSQL = "jdbc:hsqldb:file:db/test/hsql/junit_HSQL";
	public static final String URL_DERBY = "jdbc:derby:db/test/derby;create=true;databaseName=shitty";

	public static final String DRIVER_H2 = "org.h2.Driver";
	public static final String DRIVER_HSQL = "org.hsqldb.jdbcDriver";
	public static final String DRIVER_DERBY = "org.apache.derby.jdbc.EmbeddedDriver";

	public static final String DICTIONARY_H2 = "h2";
	public static final String DICTIONARY_HSQL = "hsql";
	public static final String DICTIONARY_DERBY = "derby";

	public static final String USER_H2 = "";
	public static final String USER_DERBY = "";
	public static final String USER_HSQL = "sa";
	
	/**
	 * Each array is laid out as version, driver, JDBC URL, dictionary and user. The same version
	 * repeats across databases, so the dictionary is part of each directory name to keep the
	 * directories apart.
	 */
	private static void initList(){
		versions = new ArrayList<String[]>();
		
		versions.add(new String[]{"1.0.3", DRIVER_DERBY, URL_DERBY, DICTIONARY_DERBY, USER_DERBY});
		versions.add(new String[]{"1.0.4", DRIVER_DERBY, URL_DERBY, DICTIONARY_DERBY, USER_DERBY});
		versions.add(new String[]{"1.2.0", DRIVER_DERBY, URL_DERBY, DICTIONARY_DERBY, USER_DERBY});
		versions.add(new String[]{"1.2.1", DRIVER_DERBY, URL_DERBY, DICTIONARY_DERBY, USER_DERBY});
		versions.add(new String[]{"2.0.1", DRIVER_DERBY, URL_DERBY, DICTIONARY_DERBY, USER_DERBY});
		versions.add(new String[]{"2.1.1", DRIVER_DERBY, URL_DERBY, DICTIONARY_DERBY, USER_DERBY});
		versions.add(new String[]{"2.2.1", DRIVER_DERBY, URL_DERBY, DICTIONARY_DERBY, USER_DERBY});

		versions.add(new String[]{"1.0.3", DRIVER_HSQL, URL_HSQL, DICTIONARY_HSQL, USER_HSQL});	
		versions.add(new String[]{"1.0.4", DRIVER_HSQL, URL_HSQL, DICTIONARY_HSQL, USER_HSQL});	
		versions.add(new String[]{"1.2.0", DRIVER_HSQL, URL_HSQL, DICTIONARY_HSQL, USER_HSQL});	
		versions.add(new String[]{"1.2.1", DRIVER_HSQL, URL_HSQL, DICTIONARY_HSQL, USER_HSQL});
		versions.add(new String[]{"2.0.1", DRIVER_HSQL, URL_HSQL, DICTIONARY_HSQL, USER_HSQL});
		versions.add(new String[]{"2.1.1", DRIVER_HSQL, URL_HSQL, DICTIONARY_HSQL, USER_HSQL});
		versions.add(new String[]{"2.2.1", DRIVER_HSQL, URL_HSQL, DICTIONARY_HSQL, USER_HSQL});

		versions.add(new String[]{"1.2.0", DRIVER_H2, URL_H2, DICTIONARY_H2, USER_H2});
		versions.add(new String[]{"1.2.1", DRIVER_H2, URL_H2, DICTIONARY_H2, USER_H2});
		versions.add(new String[]{"2.0.1", DRIVER_H2, URL_H2, DICTIONARY_H2, USER_H2});
		versions.add(new String[]{"2.1.1", DRIVER_H2, URL_H2, DICTIONARY_H2, USER_H2});
		versions.add(new String[]{"2.2.1", DRIVER_H2, URL_H2, DICTIONARY_H2, USER_H2});
	}
	public static void main(String[] args) throws IOException {
		initList();
		if(!basePom.exists()){
			throw new IOException("File does not exist: " + basePom.getAbsolutePath());
		}
		if(!baseGoals.exists()){
			throw new IOException("File does not exist: " + baseGoals.getAbsolutePath());
		}
		// Resolved from the classpath root. If that root is project/target/classes, this points to
		// project/src/it. mkdir creates only the last directory level.
		outputDir = new File(URI.create(App.class.getResource("/").toString()).getSchemeSpecificPart() + "/../../src/it");
		System.out.println("Output dir will be: " + outputDir.getAbsolutePath());
		if(!outputDir.exists()){
			outputDir.mkdir();
		}
		for(String[] version : versions){
			// For example, "2.1.1" with the derby dictionary gives openjpa-2_1_1_derby. An
			// existing directory is reused and its files are overwritten.
			File f = new File(outputDir.getAbsolutePath() + "/openjpa-" + version[0].replace(".", "_") + "_" + version[3]);
			if(!f.exists()){
				f.mkdir();
			}
			
			File pom = new File(f.getAbsolutePath() + "/pom.xml");
			File goals = new File(f.getAbsolutePath() + "/goals.txt");
			
			BufferedReader br = null;
			BufferedWriter bw = null;

			try {
				Reader r = new FileReader(basePom);
				br = new BufferedReader(r);
				Writer w = new FileWriter(pom);
				bw = new BufferedWriter(w);
				String s = null;
				while((s = br.readLine()) != null){
					//lines containing a placeholder like {0} get the version values filled in
					if(Pattern.compile("\\{[0-9]{1}\\}").matcher(s).find()){
						s = s.replace("{0}", version[0]);
						s = s.replace("{1}", version[1]);
						s = s.replace("{2}", version[2]);
						s = s.replace("{3}", version[3]);
						s = s.replace("{4}", version[4]);
						bw.write(s);	//write transformed string	
					}else{
						bw.write(s);	//write line as it is
					}
					
					// Uses CRLF line endings on every platform.
					bw.write("\r\n");	//write line end
				}
				// Closes the pom streams here so that br and bw can be reused for goals.txt. The
				// finally block then closes whichever pair is open.
				bw.flush();
				bw.close();
				br.close();
				
				r = new FileReader(baseGoals);
				br = new BufferedReader(r);
				w = new FileWriter(goals);
				bw = new BufferedWriter(w);
				s = null;
				while((s = br.readLine()) != null){
					bw.write(s);	//write line as it is
					bw.write("\r\n");	//write line end
				}
				bw.flush();
			} catch (Exception e) {
				// Wraps any failure so it fits main's throws clause. The first failure stops the
				// remaining entries from being generated.
				throw new IOException(e);
			}finally{
				if(bw != null){
					bw.close();
				}
				if(br != null){
					br.close();
				}
			}
		}
		System.out.println("Finished !");
	}
}
