/*
 * Checks which java.library.path entry InstallSOFiles picks, and how its flag switches between
 * returning commands and acting.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemUtilsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void installSOFilesUsesTheFirstExistingFolder() throws Exception {
		File library = temp.newFile("libdemo.so");
		File first = temp.newFolder("first");
		File second = temp.newFolder("second");
		// A missing folder and a plain file come before two real folders; the expected target,
		// first, shows that the earlier two are skipped.
		System.setProperty("java.library.path", String.join(":", temp.getRoot() + "/missing", library.getPath(), first.getPath(), second.getPath()));
		ArrayList<String> files = new ArrayList<String>(List.of(library.getPath()));

		// With true, only the mv command is returned and nothing moves.
		assertEquals(List.of("mv " + library + " " + new File(first, "libdemo.so")), SystemUtils.InstallSOFiles(files, true));
		assertFalse(new File(first, "libdemo.so").exists());
		// With false, the file is moved and an empty command list is returned.
		assertEquals(List.of(), SystemUtils.InstallSOFiles(files, false));
		assertTrue(new File(first, "libdemo.so").isFile());
		assertFalse(new File(second, "libdemo.so").exists());
		// An empty input gives null, not an empty list.
		assertNull(SystemUtils.InstallSOFiles(new ArrayList<String>(), false));
	}
}
