/*
 * Provides install-time host helpers. They copy native library files into a directory on
 * java.library.path, add every user with a home under /home to given groups, run a command while
 * printing its error output, and list those users from /etc/passwd. AddUserMods combines
 * GetUserNames and RunProcess for each user and group pair. With scriptOnly set, the copy and
 * group helpers make no changes and instead return the equivalent shell commands.
 */
package utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class SystemUtils {
	
	/**
	 * Only the first existing directory in java.library.path is used. For "/usr/lib:/opt/lib"
	 * where /usr/lib exists, every file goes there and later entries are ignored. Returns null for
	 * null or empty input, and an empty list when copying directly or when no entry exists.
	 */
	public static List<String>  InstallSOFiles(ArrayList<String> files, boolean scriptOnly) throws Exception {
		
		if (files == null || files.isEmpty()) 
			return null;
		
		String libPath = System.getProperty("java.library.path");
		String osName = System.getProperty("os.name").toLowerCase();
		String  parseChar = ":";
		if (osName.startsWith("windows")) {
			parseChar = ";";
		}
		ArrayList<String> returnCommands = new ArrayList<String>();
		
		
		boolean  success = false;
		StringTokenizer parser = new StringTokenizer(libPath, parseChar);
		while (success == false && parser.hasMoreTokens()) {
			String destPath = parser.nextToken();
			File path = new File(destPath);
			if (path.exists() && path.isDirectory()) { 
				for (String file : files) {
					
					if (!scriptOnly) {
						String destFileName = FilenameUtils.concat(destPath, FilenameUtils.getName(file));
						FileUtils.copyFile(new File(file), new File(destFileName));
					}
					else {
						returnCommands.add("mv " + file + " " + FilenameUtils.concat(destPath, FilenameUtils.getName(file)));
					}
					
				}
				success = true;
			}
			
		}
		return returnCommands;
	}
	
	public static void DeleteFiles(ArrayList<String> files) {
		for (String file : files) {
			FileUtils.deleteQuietly(new File(file));
		}
	}

	
	/**
	 * Returns null on Windows or for no groups. Each user is paired with each group, and a failure
	 * on one pair is swallowed so the rest still run.
	 */
	public static List<String> AddUserMods(ArrayList<String> groups, boolean scriptOnly) throws Exception {
		
		
		if (groups == null || groups.isEmpty()) 
			return null;

		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.startsWith("windows")) {
			return null;
		}

		ArrayList<String> returnCommands = new ArrayList<String>();
		for (String user : GetUserNames()) {
			for (String group : groups) {
				try {
					if (!scriptOnly) {
						RunProcess("usermod -aG " + group + " " + user);
					}
					else {
						returnCommands.add("usermod -aG " + group + " " + user);
					}
				}
				catch (Exception e) {
					
				}
			}
		}
		return returnCommands;
	}
	
	/**
	 * Does nothing on Windows. Error output is read to the end before waitFor, while standard
	 * output is never read.
	 */
	public static void RunProcess(String cmdString) throws Exception {
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.startsWith("windows")) {
			return; 
		}

		Runtime rt = Runtime.getRuntime();
		Process proc = rt.exec(cmdString);
		
		// any error message?
        InputStream stderr = proc.getErrorStream();
        InputStreamReader isr = new InputStreamReader(stderr);
        BufferedReader br = new BufferedReader(isr);
        String line = null;
        System.out.println("<OUTPUT>");
        while ( (line = br.readLine()) != null)
            System.out.println(line);
        System.out.println("</OUTPUT>");
        int exitVal = proc.waitFor();
        br.close();
        proc.getInputStream().close();
        proc.getOutputStream().close();
        System.out.println("Process exitValue: " + exitVal);		
		
	}
	
	/**
	 * Each /etc/passwd line containing "/home" contributes its first field, so
	 * "user1:x:1000:1000::/home/user1:/bin/bash" yields "user1".
	 */
	public static String[] GetUserNames() throws Exception {
		// users with a home directory under /home
		String[] usernames = null;
		Runtime rt = Runtime.getRuntime();
        Process proc = rt.exec("grep /home /etc/passwd");
               
        InputStream stdout = proc.getInputStream();
        InputStreamReader isr2 = new InputStreamReader(stdout);
        BufferedReader br2 = new BufferedReader(isr2);
               
        InputStream errorStream = proc.getErrorStream();
        InputStreamReader isr = new InputStreamReader(errorStream);
        BufferedReader br = new BufferedReader(isr);
        String line = null;
        String names = "";
        String[] temp=null;
        // Standard output is drained fully before the error stream is read.
        while ( (line = br2.readLine()) != null) {
        		temp = line.split(":");
            names += temp[0] + ":";
        }
        while ( (line = br.readLine()) != null) {
            System.out.println("Error: " +line);
        }
        
        // Names are joined with ":" and split again, and split drops the trailing empty entry left
        // by the last separator.
        usernames = names.split(":");
		proc.waitFor();
		
		return usernames;
	}

}
