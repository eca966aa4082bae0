/*
 * Runs UniUpdater against the update.xml description under stubs/server, reading that description
 * first. A fresh install folder holds a resources folder and old.txt, so deletion can be checked.
 * java.library.path points at a temporary lib folder, so the generated mv command has a known
 * target.
 */
package Form;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import main.Base;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UniUpdaterTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private String config = new File("stubs/server/update.xml").getAbsolutePath();
	private String localPath;
	private File libraryPath;

	@Before
	public void setUp() throws Exception {
		// The trailing separator is needed because UniUpdater concatenates entry names onto
		// localPath.
		localPath = temp.newFolder("install").getPath() + File.separator;
		new File(localPath, "resources").mkdir();
		new File(localPath, "old.txt").createNewFile();
		libraryPath = temp.newFolder("lib");
		System.setProperty("java.library.path", libraryPath.getPath());
		Base.readXML(config, null);
	}

	private void pressUpdate(String configPath) {
		// rootAccess is false, so a script is written; deleteResource is true, so resources is
		// removed.
		UniUpdater updateForm = new UniUpdater(null, "App", configPath, localPath, null, "", 4, 4, false, true);
		// doClick runs the listener on this thread, so the update has finished when it returns.
		updateForm.updateButton.doClick();
		updateForm.dispose();
	}

	@Test
	public void updateDownloadsDeletesAndWritesTheScript() throws Exception {
		pressUpdate(config);

		assertTrue(new File(localPath, "app.txt").isFile());
		assertTrue(new File(localPath, "lib/libdemo.so").isFile());
		assertFalse(new File(localPath, "old.txt").exists());
		assertFalse(new File(localPath, "resources").exists());
		String script = FileUtils.readFileToString(new File(localPath, "update.sh"), "UTF-8");
		assertTrue(script.contains("mv " + localPath + "lib/libdemo.so " + new File(libraryPath, "libdemo.so").getPath()));
		assertTrue(script.contains("usermod -aG dialout"));
		assertTrue(new File(localPath, "update.sh").canExecute());
	}

	@Test
	public void failedDownloadStopsTheUpdate() throws Exception {
		// The description path does not exist, so the first download throws and the deletes and
		// script never happen.
		pressUpdate(temp.getRoot() + "/update.xml");

		assertTrue(new File(localPath, "old.txt").exists());
		assertFalse(new File(localPath, "update.sh").exists());
	}
}
