/*
 * Reads the update configuration named by the first argument, works out the running program's
 * version and compares its major number with the latest major version reported by Base. If the
 * installed major version is behind, it shows an error dialog and stops. Otherwise it asks the
 * user to confirm that other applications are closed and, outside Windows, whether they are a
 * super user. It then opens the UniUpdater window with these values. Base.readXML is called before
 * any Base.getLatestVersion call, and any exception is shown in an error dialog.
 */
package main;

import Form.UniUpdater;

import java.io.File;

import javax.swing.JOptionPane;

public class Main {

	//0=config path,1=program,2=version,3=proxy settings
	public static void main(String[] args) {
		
		String localPath = System.getProperty("user.dir") + System.getProperty("file.separator");

		
		String osName = System.getProperty("os.name").toLowerCase();
		boolean deleteResource = false;
		boolean rootAccess = true; //only asked for outside Windows
		String[] proxySettings = null;
		// A fourth argument that does not end in ".xml" is read as proxy settings split on "~".
		// The array is padded with empty strings, so "host~8080" becomes {"host","8080","",""}. At
		// most four parts fit in the copy.
		if (args.length > 3 && !args[3].endsWith(".xml")){
			System.out.println("proxy = " + args[3]);
			String[] proxySave = args[3].split("~"); 
			proxySettings = new String[4];
			for(int i = 0; i < 4; i++) {
				proxySettings[i] = "";
			}
			System.arraycopy(proxySave, 0, proxySettings, 0, proxySave.length);
		}
		
		try {
			// A missing second argument throws here and is reported by the outer catch.
			String progName = args[1];
			String version = null;
			Base.readXML(args[0], proxySettings);
			if (progName.contains("~")) {   //program name may carry the version as "name~version"
				String[] programData = progName.split("~");
				// For "App~04.01.02", progName becomes "App" and version becomes "04.01.02", and
				// args[2] is never read.
				version = programData[1];
				progName = programData[0];
			}
			else {
				version = args[2];
				// Asterisks are stripped, then the version must parse as an integer once its dots
				// are removed. "04.01.02" gives 40102 and passes, while a non-numeric value falls
				// into the catch.
				version = version.replaceAll("\\*", "");
				try {
					Integer.parseInt(version.replaceAll("\\.", ""));
				}
				catch(Exception e) {
					//handled in code below this
					version = null;
					File resources = new File("./resources/");
					// With no resources directory, the version is taken as the first build of the
					// latest major. A latest version of "05.00" gives 5, so the version becomes
					// "050001" and the major check below passes.
					if (!resources.exists()) {
						int iLatestVersion = Integer.parseInt(Base.getLatestVersion().substring(0, 2).replace(".", ""));
						version = String.format("%02d", iLatestVersion) + "0001";
					}
					else {
						//a terminal class without getVersion is treated as version 04.00.01
						try {
							// If the class is absent, Class.forName throws and the exception
							// reaches the outer catch. If the class has getVersion, version stays
							// null and the dialog below ends the run.
							Class classReflect = Class.forName("mainexe.UVTerm");
							if (classReflect != null) {
								try {
									classReflect.getMethod("getVersion");
								}
								catch(NoSuchMethodException e1) {
									// This flag is passed on to UniUpdater.
									deleteResource = true;
									version = "04.00.01";
								}
							}
						} catch (Exception e1) {
							throw e1;
						}
					}
					if (version == null) {
						JOptionPane.showMessageDialog(null, "Unable to determine Current Version - The current execution version is not auto-updatable\n" +
										"Please download the latest Version from the Northwind Website\n" + 
										"and Perform a complete Uniinstallation and Re-install of the Lastest Version\n" +
										"Please contact Northwind Support for more Information", "AutoUpdater", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
			}
			
			// The major version is the first two characters as an integer, less a dot, e.g. "04.00.01"
			// gives "04", which is 4, and "4.2.0" gives 4.
			int iCurrentVersion = Integer.parseInt(version.substring(0, 2).replace(".", ""));
			System.out.println("Current Version=" + iCurrentVersion);
			System.out.println("Base Version=" + Base.getLatestVersion()) ;
			int iLatestVersion = Integer.parseInt(Base.getLatestVersion().substring(0, 2).replace(".", ""));
			System.out.println("Latest Version=" + iLatestVersion);
			// Only the major numbers are compared, so a newer minor release of the same major
			// continues to the updater.
			if (iCurrentVersion < iLatestVersion) {
				JOptionPane.showMessageDialog(null, "This is a Major Upgrade of " + progName + "\n" +
							    "The current execution version is not auto-updatable\n" + 
							    "Please download the latest Version from the Northwind Website\n" + 
							    "and Perform a complete Uniinstallation and Re-install of the Lastest Version\n" +
							    "Please contact Northwind Support for more Information",
								"AutoUpdater", JOptionPane.ERROR_MESSAGE);					    			
						
				return;		
			}			
			
			
			String message = "Warning:\nAre all other Northwind Applications (Unique, UniJack) closed ?\n";
			// Only an explicit No exits the program. Closing the dialog returns CLOSED_OPTION, so
			// the update continues.
			if (JOptionPane.showConfirmDialog(null, message, "Setup", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
				System.exit(0);
			}			
			
			if (osName.startsWith("windows") == false) {
				//Only ask other questions if not Windows
				if (JOptionPane.showConfirmDialog(null, "Are you logged on as a super user", "Setup", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) 
					rootAccess = false;
			}
			
			UniUpdater updateForm = new UniUpdater(null, progName, args[0], localPath, proxySettings, "", iCurrentVersion, iLatestVersion, rootAccess, deleteResource);
			updateForm.setVisible(true);
			
			
		}
		catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Unable to complete Update - " + e.getMessage(), "AutoUpdater", JOptionPane.ERROR_MESSAGE);					    			
			e.printStackTrace();
		}
		
		
	}

}
