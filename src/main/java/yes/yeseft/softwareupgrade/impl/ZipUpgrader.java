/*
 * Walks the entries of a patch zip without reading their contents: each entry path is created
 * empty under homeDir when absent, and when present it is copied (files) or mirrored as a
 * directory (directories) under backupDir. upgrade opens only the first given file, lists the
 * INSTANCE* subdirectories of homeDir, and for every entry runs the home-level handling and then
 * the per-instance handling of conf/ and properties/ entries. Every target path goes through
 * resolveEntry, which rejects paths that leave their base directory. Results go to the
 * ProgressTracker as status 1 (normal), 2 (firmware), 3 (empty input) or 0 (exception), so
 * homeDir, backupDir and progressTracker must be set before calling upgrade.
 */
package yes.yeseft.softwareupgrade.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

import yes.yeseft.softwareupgrade.CommonUtil;
import yes.yeseft.softwareupgrade.FileUtil;
import yes.yeseft.softwareupgrade.ProgressTracker;
import yes.yeseft.softwareupgrade.Upgrader;

/**
 * Upgrader for zip patches: walks the entries of the patch zip, backs up the
 * files and directories it would replace and reports the upgrade status.
 */

public class ZipUpgrader implements Upgrader{
	/**
	 * Base directory for entry paths; upgrade replaces it during a firmware run and puts the saved
	 * value back in its finally block.
	 */
	String homeDir;
	String backupDir;
	String postInstallScript;
        private Logger logger = Logger.getLogger(ZipUpgrader.class.getName());
	ProgressTracker progressTracker;
	String instanceDir;
	/**
	 * A system property key, not a separator itself; every use calls System.getProperty with it to
	 * get the platform separator.
	 */
	private static final String fileseparator = "file.separator";
	/**
	 * 
	 * Processes the entries of the first given zip file for the home directory
	 * and every INSTANCE directory in it, then records the upgrade status.
	 * 
	 */

	@Override
	public boolean upgrade(File[] infiles) {
		// Stays false when infiles is null or its first element is null; in that case no upgrade
		// status is recorded.
		boolean status = false;
		// Saved so the finally block can undo the firmware-mode change to homeDir, even when an
		// exception occurs.
		String softwareHomeDir = homeDir;
		ZipInputStream zis = null;

		try {
			if (infiles != null && infiles.length > 0 && infiles[0] != null) {
				logger.error("Name of file :: " + infiles[0].getName());
				// In the firmware branch the backup directory is neither created nor emptied, and
				// homeDir becomes instanceDir plus "FirmwareUpgrade" until this call returns.
				if (!URLDownloader.firmwareupgradeflag) {
					File backup = new File(backupDir);
					setFilePermission(backup);
					backup.mkdirs();
					// Called after mkdirs so the backup directory exists before it is emptied.
					FileUtil.emptyDirectory(backup);
				} else {
					homeDir = instanceDir;
					logger.error("File for firmware::::: " + infiles[0].getPath());
					File firmware = CommonUtil.getFile(homeDir +	System.getProperty(fileseparator) + "FirmwareUpgrade");
					setFilePermission(firmware);
					homeDir = homeDir +	System.getProperty(fileseparator) + "FirmwareUpgrade";
					firmware.mkdirs();
					setFilePermission(firmware);
				}
				
				setFilePermission(infiles[0]);
				
				setProgress(15);

				zis = new ZipInputStream(new FileInputStream(
						infiles[0]));
				logger.error("path:: " + infiles[0].getPath());

				ZipEntry ze = null;
				
				// If homeDir does not exist, list() returns null and the loop below throws
				// NullPointerException, which the catch turns into status 0.
				File InstanceDir = CommonUtil.getFile(homeDir);
	               String[] listInstance = InstanceDir.list();
	               
	               ArrayList<String> listOfInstance = new ArrayList<String>();
	               
	               for (int i = 0; i < listInstance.length; i++) {
					// For example, "INSTANCE1" is collected, while "conf" and "logs" are skipped.
					if (listInstance[i].startsWith("INSTANCE")) {
						listOfInstance.add(listInstance[i]);
					}
				}
	               
	               logger.error("listOfInstance : "+listOfInstance);
	               logger.error("listOfInstance size : "+listOfInstance.size());

				// Each entry is handled at home level first and then once per instance; with two
				// instances, an entry "conf/a.xml" touches three targets.
				while ((ze = zis.getNextEntry()) != null) {
					processZipEntry(ze, zis);
					for (int j = 0; j < listOfInstance.size(); j++) {
						processZipEntryInstance(ze, listOfInstance.get(j));
					}
				}

				if (!URLDownloader.firmwareupgradeflag) {
					progressTracker.setUpgradeStatus(1);
					progressTracker.setSoftwarePatchName(infiles[0].getName());
					if (postInstallScript != null
							&& !"".equals(postInstallScript)) {
						progressTracker.setPostInstallScript(postInstallScript);
					}
				} else {
					progressTracker.setUpgradeStatus(2);
					// The flag is cleared only on this successful firmware path.
					URLDownloader.firmwareupgradeflag = false;
				}
				
				status = true;
			} else if (infiles != null && infiles.length == 0) {
				// An empty array means there is nothing to apply: progress is set to 25 and status
				// 3 is recorded, and the call still counts as a success.
				setProgress(25);
				progressTracker.setUpgradeStatus(3);
				status = true;
			}
		} catch (Exception e) {
			progressTracker.setUpgradeStatus(0);
                        logger.error("Exception while upgrading" + e.getMessage());
		} finally {
			// Runs on success and on failure, so the next call starts from the configured home
			// directory.
			homeDir = softwareHomeDir;
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
				}
			}
		}
		logger.error("inside Upgrade and extracting zip file and return the status :: "+status);
		return status;
	}

	@Override
	public void setInstanceDirPath(String instanceDir) {
		this.instanceDir = instanceDir;
		
	}
	
	private void setFilePermission(File path) {
		String nameOS = CommonUtil.getOsName(); 
		// Permissions are changed only when an OS name is known and it does not contain "Win";
		// otherwise the method does nothing.
		if (nameOS != null && nameOS.length() > 0 && !nameOS.contains("Win")) {
			logger.error("Inside setFilePermission ....");
			try {
				path.setReadable(true);
				path.setWritable(true);
				path.setExecutable(true);
			} catch(Exception ex) {
				logger.error("setFilePermission Exception : "+getStackTrace(ex));
			}
		}
	}
	
	// Only conf/ and properties/ entries are handled per instance directory.
	private void processZipEntryInstance(ZipEntry ze,String instanceDir)throws IOException  {
		logger.error("Inside processZipEntryInstance, EntryName : "+ze.getName());
		logger.error("Path of instanceDir : "+instanceDir);
		// For example, "conf/app.xml" is handled for each instance, while "lib/x.jar" is skipped.
		if(ze.getName().startsWith("conf/") || ze.getName().startsWith("properties/")){
			if(ze.isDirectory()){
				// The target is homeDir/<instance>/<entry>, and its backup mirrors it under
				// backupDir/<instance>/<entry>.
				File dir = resolveEntry(homeDir +
						System.getProperty(fileseparator) + instanceDir, ze.getName());
				if(dir.exists()){
					File backupdir = resolveEntry(backupDir +
							System.getProperty(fileseparator) + instanceDir, ze.getName());
					backupdir.mkdirs();
				}
			}else{
				File file = resolveEntry(homeDir +
						System.getProperty(fileseparator)+ instanceDir, ze.getName());
				if (!file.exists()) {
					// The new file is created empty, because the entry's bytes are not read here.
					file.createNewFile();
				} else {
					logger.error("Backup Path : "+file.getPath());
					File backupfile = resolveEntry(backupDir +System.getProperty(fileseparator) +instanceDir, ze.getName());
					FileUtil.copyFile(file, backupfile);
				}
			}
		}
	}
	
	private File resolveEntry(String baseDir, String entryName) throws IOException {
		File target = CommonUtil.getFile(baseDir + System.getProperty(fileseparator) + entryName);
		// Path.startsWith compares whole name components, so /opt/app2 is not treated as lying
		// inside /opt/app.
		Path base = CommonUtil.getFile(baseDir + System.getProperty(fileseparator)).toPath().toAbsolutePath().normalize();
		Path resolved = target.toPath().toAbsolutePath().normalize();
		// For example, with base /opt/app the entry "../etc/x" normalizes to /opt/etc/x, so this
		// throws IOException and upgrade ends with status 0.
		if (!resolved.startsWith(base)) {
			throw new IOException("Zip entry outside of target directory: " + entryName);
		}
		return target;
	}

	 private String getStackTrace(Throwable aThrowable) {
	    try {
	      final Writer result = new StringWriter();
	      final PrintWriter printWriter = new PrintWriter(result);
	      aThrowable.printStackTrace(printWriter);
	      return result.toString();
	    } catch(Exception e) {
	      // Falls back to an empty string so that logging cannot fail because of the stack trace.
	      return "";
	    }
	  }

	// Creates missing files and directories under homeDir; existing ones are backed up to backupDir.
	private void processZipEntry(ZipEntry ze, ZipInputStream zis)
			throws IOException
	{
		logger.error("Inside processZipEntrym, Entry Name :" + ze.getName());
		if (ze.isDirectory()) {
			String nameOS = CommonUtil.getOsName(); 
			// resolveEntry inserts the separator, so the entry name is passed without a leading
			// one.
			File dir = resolveEntry(homeDir, ze.getName());
			setFilePermission(dir);
			if (!dir.exists()) {
				dir.mkdirs();
			} else {
				logger.error("Backup Dir::1::::" + backupDir + "/" + ze.getName());
				
				File backupdir = resolveEntry(backupDir, ze.getName());
				setFilePermission(backupdir);
				if (nameOS != null && nameOS.length() > 0 && !nameOS.contains("Win")) {
					// On non-Windows systems the backup root also gets its permissions set before
					// subdirectories are made beneath it.
					File dir1 = new File(backupDir);
					setFilePermission(dir1);
				}
				backupdir.mkdirs();
			}
		} else {
			File file = resolveEntry(homeDir, ze.getName());
			setFilePermission(file);
			if (!file.exists()) {
				file.createNewFile();
			} else {
				// Only files that already exist are backed up, so the backup tree holds only files
				// the patch would replace.
				File backupfile = resolveEntry(backupDir, ze.getName());
				logger.error("Backup Dir::2::::" + backupfile.getPath());

				setFilePermission(backupfile);

				FileUtil.copyFile(file, backupfile);
			}
		}
	}

	/**
	 * @return the homeDir
	 */
	public String getHomeDir() {
		return homeDir;
	}

	/**
	 * @param homeDir
	 *            the homeDir to set
	 */
	public void setHomeDir(String homeDir) {
		this.homeDir = homeDir;
	}

	/**
	 * @return the backupDir
	 */
	public String getBackupDir() {
		return backupDir;
	}

	/**
	 * @param backupDir
	 *            the backupDir to set
	 */
	public void setBackupDir(String backupDir) {
		this.backupDir = backupDir;
	}

	/**
	 * @return the progressTracker
	 */
	public ProgressTracker getProgressTracker() {
		return progressTracker;
	}

	/**
	 * @param progressTracker
	 *            the progressTracker to set
	 */
	public void setProgressTracker(ProgressTracker progressTracker) {
		this.progressTracker = progressTracker;
	}

	/**
	 * Skips the update when no tracker is set, whereas the status calls in upgrade require one.
	 */
	private void setProgress(int status) {
		if (progressTracker != null) {
			progressTracker.setStatus(status);

		}
	}


	public String getPostInstallScript() {
		return postInstallScript;
	}

	public void setPostInstallScript(String postInstallScript) {
		this.postInstallScript = postInstallScript;
	}

}
