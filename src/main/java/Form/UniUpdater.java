/*
 * Shows a modal dialog with a program's current and latest versions, and installs the update when
 * Update is pressed. The update downloads each "file" entry of the program, resolved against the
 * description's location, into localPath. It then collects library-install and group commands and
 * deletes the "delete" entries, plus the resources folder when deleteResource is set. Without root
 * access, those commands go into an update.sh script for the user to run. Base.readXML must
 * already have run, because every entry comes from its shared description. The first failure ends
 * the update and is written to the log.
 */
package Form;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import main.Base;

import org.apache.commons.io.FileUtils;

import utils.SystemUtils;

public class UniUpdater extends JDialog {

	private String program;
	private String configPath;
	private String localPath;
	private boolean rootAccess;
	private boolean deleteResource;
	private JTextArea log = new JTextArea(12, 50);
	/**
	 * Package-private so that tests in the same package can click it.
	 */
	JButton updateButton = new JButton("Update");

	// proxySettings are already set JVM-wide by Base.readXML, and cover the downloads here.
	public UniUpdater(Frame owner, String program, String configPath, String localPath, String[] proxySettings, String message,
			int currentVersion, int latestVersion, boolean rootAccess, boolean deleteResource) {
		super(owner, "AutoUpdater", true);
		this.program = program;
		this.configPath = configPath;
		this.localPath = localPath;
		this.rootAccess = rootAccess;
		this.deleteResource = deleteResource;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// The html prefix makes the label honour the br breaks; message must not be null.
		String text = "<html>Program: " + program + "<br>Current Version: " + currentVersion + "<br>Latest Version: " + latestVersion;
		if (!message.isEmpty()) {
			text += "<br>" + message;
		}
		log.setEditable(false);
		JButton closeButton = new JButton("Close");
		updateButton.addActionListener(e -> update());
		closeButton.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(updateButton);
		buttons.add(closeButton);
		add(new JLabel(text), BorderLayout.NORTH);
		add(new JScrollPane(log), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	private void update() {
		try {
			// A plain path becomes a file URL, so that entry names resolve beside the description.
			URL source = Base.toURL(configPath);
			ArrayList<String> soFiles = new ArrayList<String>();
			for (String name : Base.getEntries(program, "file")) {
				log.append("Downloading " + name + "\n");
				// localPath is joined by plain concatenation, so it must end with a separator.
				File file = new File(localPath + name);
				// Resolution replaces the last path segment: "/srv/update.xml" with
				// "lib/libdemo.so" gives "/srv/lib/libdemo.so".
				FileUtils.copyURLToFile(new URL(source, name), file);
				if (name.endsWith(".so")) {
					soFiles.add(file.getPath());
				}
			}
			ArrayList<String> commands = new ArrayList<String>();
			log.append("Installing libraries\n");
			// The flag is true when there is no root access; the tests expect InstallSOFiles to
			// then return mv commands instead of moving the files.
			addCommands(commands, SystemUtils.InstallSOFiles(soFiles, !rootAccess));
			log.append("Adding users to groups\n");
			// addCommands skips a null list, which InstallSOFiles returns for an empty input.
			addCommands(commands, SystemUtils.AddUserMods(Base.getEntries(program, "group"), !rootAccess));

			ArrayList<String> deletes = new ArrayList<String>();
			for (String name : Base.getEntries(program, "delete")) {
				deletes.add(localPath + name);
			}
			if (deleteResource) {
				deletes.add(localPath + "resources");
			}
			log.append("Deleting old files\n");
			SystemUtils.DeleteFiles(deletes);

			// With root access the collected commands are dropped, since the helpers were asked to
			// act directly.
			if (!rootAccess) {
				File script = new File(localPath + "update.sh");
				// The shebang is inserted at index 0 only after every command is collected, so it
				// stays first.
				commands.add(0, "#!/bin/sh");
				FileUtils.writeLines(script, commands);
				script.setExecutable(true);
				log.append("Please run " + script.getPath() + " as super user\n");
			}
			log.append("Update complete\n");
		}
		catch (Exception e) {
			// getMessage can be null, which shows as "null".
			log.append("Unable to complete Update - " + e.getMessage() + "\n");
			e.printStackTrace();
		}
	}

	private static void addCommands(List<String> commands, List<String> more) {
		if (more != null) {
			commands.addAll(more);
		}
	}
}
