package yes.yeseft.softwareupgrade.impl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import yes.yeseft.softwareupgrade.Downloader;
import yes.yeseft.softwareupgrade.ProgressTracker;

/**
 * <b>A downloader that simply copies one file to another.<b>
 * <p>
 * Parameters that are needed to use this class are given below: -
 * <ul>
 *  <li> fromDir : A string which specifies from zone of the file to be copied. </li>
 *  <li> toDir : A string which specifies the to zone of the file to be copied. </li>
 *  <li> fileName : A string which specifies the name of the file to be copied. </li>
 * </ul>
 */
public class CopyDownloader implements Downloader {
	
	String fromDir;
	String toDir;
	String fileName;
	ProgressTracker progressTracker;
	Log logger = LogFactory.getLog(CopyDownloader.class);
	
	/* (non-Javadoc)
	 * @see yes.yeseft.softwareupgrade.Downloader#download()
	 */
	public File[] download() {
		try {
			File fromDir = new File(this.fromDir);
			File toDir = new File(this.toDir);
	
			File fromFile = new File(fromDir, fileName);
			File toFile = new File(toDir, fileName);
			
			try (InputStream is = new BufferedInputStream(new FileInputStream(fromFile));
					OutputStream os = new BufferedOutputStream(new FileOutputStream(toFile))) {
				byte[] buff = new byte[8192];
				int i;
				while((i=is.read(buff)) != -1) 
					os.write(buff, 0, i);
			}
			File[] retVal = new File[1];
			retVal[0] = toFile;
			return retVal;
		}
		catch(Exception e) {
			logger.error("Exception in download", e);
			return null;
		}
	}
	
	/**
	 * Returns the <code>fromDir</code> attribute.
	 *
	 * @return	the <code>fromDir</code> attribute
	 */
	public String getFromDir( ) {
		return fromDir;
	}

	/**
	 * Sets the <code>fromDir</code> attribute.
	 *
	 * @param fromDir	the <code>fromDir</code> attribute
	 */
	public void setFromDir (String fromDir ) {
		this.fromDir = fromDir;
	}

	/**
	 * Returns the <code>toDir</code> attribute.
	 *
	 * @return	the <code>toDir</code> attribute
	 */
	public String getToDir( ) {
		return toDir;
	}

	/**
	 * Sets the <code>toDir</code> attribute.
	 *
	 * @param toDir	the <code>toDir</code> attribute
	 */
	public void setToDir (String toDir ) {
		this.toDir = toDir;
	}

	/**
	 * Returns the <code>fileName</code> attribute.
	 *
	 * @return	the <code>fileName</code> attribute
	 */
	public String getFileName( ) {
		return fileName;
	}

	/**
	 * Sets the <code>fileName</code> attribute.
	 *
	 * @param fileName	the <code>fileName</code> attribute
	 */
	public void setFileName (String fileName ) {
		this.fileName = fileName;
	}

	/**
	 * Returns the <code>progressTracker</code> attribute.
	 *
	 * @return	the <code>progressTracker</code> attribute
	 */
	public ProgressTracker getProgressTracker( ) {
		return progressTracker;
	}

	/**
	 * Sets the <code>progressTracker</code> attribute.
	 *
	 * @param progressTracker	the <code>progressTracker</code> attribute
	 */
	public void setProgressTracker (ProgressTracker progressTracker ) {
		this.progressTracker = progressTracker;
	}

        /**
         * @param merchantID
         */
        public void setMerchantID(String merchantID) {
                //do nothing.
        }

        /**
         * @param terminalID
         */
        public void setTerminalID(String terminalID) {
                //do nothing.
        }

        /**
         * @param version
         */
        public void setVersionNo(String version) {
                //do nothing.
        }

	/* (non-Javadoc)
	 * @see yes.yeseft.softwareupgrade.Downloader#setInstanceDir(java.lang.String)
	 */
	public void setInstanceDir(String instanceDir) {
		//Nothing to do here		
	}

}
