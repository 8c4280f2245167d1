package yes.yeseft.softwareupgrade.impl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import yes.api.eftdataset.objects.Fileset;
import yes.api.parameters.request.EFTDatasetStatusRequest;
import yes.api.parameters.request.TerminalSoftwareRequest;
import yes.api.parameters.response.EFTDatasetStatusResponse;
import yes.api.parameters.response.TerminalSoftwareResponse;
import yes.yeseft.Version;
import yes.yeseft.softwareupgrade.Downloader;
import yes.yeseft.softwareupgrade.ProgressTracker;

/**
 * <b> A downloader for the download kit only.</b>
 * It performs some additional operations other than just downloading of file.
 * <p>
 * Parameters needed to use this class are given below:-
 * <ul>
 * <li> downloadDir: This specifies a folder (path) where the contents of download kit has to
 * be downloaded. </li>
 * <li> progressTracker: It is used to report the progress of downloading to other components. </li>
 * <li> clientClass: name (Fully qualified name, as java program would see it) of the class whose objects shall be
 * instantiated to communicate with any eftdataset server. </li>
 * <li> propertyReaderClass: this specifies the name of the class whose static <code>getValue</code> method
 * is used to read configuration parameters. </li>
 * </ul> 
 */
public class DkDownloader implements Downloader {
	private String downloadDir;
	ProgressTracker progressTracker;
	private String clientClass;
	private String propertyReaderClass;
	Log logger = LogFactory.getLog(getClass());

	private void cleanup() {
	}

	/* (non-Javadoc)
	 * @see yes.yeseft.softwareupgrade.Downloader#download()
	 */
	public File[] download() {
		Vector<File> v = new Vector<File>();
		File[] retFiles = null;

      try {
		String merchantId = getProperty("mid");
		String terminalId = getProperty("tid");
		Class clientCls = Class.forName(clientClass);
		Object clientObj = clientCls.newInstance();
				
		//Get status
		EFTDatasetStatusRequest statusReq = new EFTDatasetStatusRequest();
		statusReq.setMerchantId(merchantId);
		statusReq.setTerminalId(terminalId);
		statusReq.setSoftwareVersion(Version.getVersion());
		Method getEFTDatasetStatusMethod = clientCls.getMethod("getEFTDatasetStatus", new Class[] {EFTDatasetStatusRequest.class});
		EFTDatasetStatusResponse statusResp = (EFTDatasetStatusResponse)getEFTDatasetStatusMethod.invoke(clientObj, new Object[] {statusReq});
		
		if(!statusResp.getDoTerminalSoftwareUpdate()) {
			setProgress(25);
			return new File[0];
		}
		setProgress(5);
		TerminalSoftwareRequest request = new TerminalSoftwareRequest(merchantId, terminalId, Integer.parseInt(Version.getVersion()));
        Method getTerminalSoftwareMethod = clientCls.getMethod("getTerminalSoftware", new Class[] {TerminalSoftwareRequest.class});
		TerminalSoftwareResponse response = (TerminalSoftwareResponse)getTerminalSoftwareMethod.invoke(clientObj, new Object[] {request});
		StringReader fileSetInfoReader = new StringReader(response.getFilesetInfo());
		Fileset fileset = Fileset.unmarshal(fileSetInfoReader);
		yes.api.eftdataset.objects.File file[] = fileset.getFile();
		if(file != null) {
			for(int i=0; i<file.length; i++) {
				logger.debug("Name: " + file[i].getName() + " URL: " + file[i].getUrl() + " Size: " + file[i].getSize() + " Signature: " + file[i].getSign());
				String downloadedFile = downloadFile(file[i]);
				if(downloadedFile == null) {
					setProgress(10);
					return null;
				}
                //Need to verify the downloaded file
				v.add(new File(downloadedFile));
			}
		}
		if(v.size() > 0) {
			retFiles = new File[v.size()];
			for(int i=0; i<v.size(); i++) {
				retFiles[i] = v.get(i);
			}
		}
		cleanup();
		return retFiles;
      } catch (Exception e) {
        setProgress(10);
        logger.error("Unable to download. " + e.getMessage(), e);
        return null;
      }
	}
	
	/**
	 * This is used to download a file referred by <code>file</code>.
	 * It is a REST call to the URL given in <code>file</code> which
	 * is known to the eftdataset server.
	 * @param file
	 * @return
	 */
	public String downloadFile(yes.api.eftdataset.objects.File file) {
		try {
			String downloadedFile = downloadDir + "/" + file.getName();
			File inFile = new File(downloadDir + "/" + file.getName());
			if(!isWithin(new File(downloadDir + "/"), inFile)) {
				throw new IOException("File name outside download directory: " + file.getName());
			}
			//make connection
         		URLConnection urlConnection = new URL(file.getUrl()).openConnection();
			InputStream is = new BufferedInputStream(urlConnection.getInputStream());
			FileOutputStream fos = new FileOutputStream(inFile);
			byte[] buff = new byte[8192];
			int readBytes;
			
			while((readBytes = is.read(buff)) > 0) fos.write(buff, 0, readBytes);
			fos.close();
			is.close();
			return downloadedFile;
		}
		catch(Exception e) {
			logger.error("Unable to download file from URL" + e);
			return null;
		}
	}

	public void finalize() {
		cleanup();
	}

	private static boolean isWithin(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if(!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * A helper method to set the progress.
	 * @param status
	 */
	private void setProgress(int status) {
		
		if(progressTracker != null) {
			progressTracker.setStatus(status);
		}
	}
	
	/**
	 * A helper method to access any property of the terminal.
	 * @param key
	 * @return
	 */
	private String getProperty(String key) {
		try	{
			Class propCls = Class.forName(propertyReaderClass);
			Method getValueMethod = propCls.getMethod("getValue", new Class[] {String.class});
			return (String)getValueMethod.invoke(null, new Object[] {key});
		}
		catch(Exception e) {
			logger.error("Error in getProperty." + e);
			return "";
		}
	}

	/**
	 * Returns the <code>downloadDir</code> attribute.
	 *
	 * @return	the <code>downloadDir</code> attribute
	 */
	public String getDownloadDir( ) {
		return downloadDir;
	}

	/**
	 * Sets the <code>downloadDir</code> attribute.
	 *
	 * @param downloadDir	the <code>downloadDir</code> attribute
	 */
	public void setDownloadDir (String downloadDir ) {
		this.downloadDir = downloadDir;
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
	 * Returns the <code>clientClass</code> attribute.
	 *
	 * @return	the <code>clientClass</code> attribute
	 */
	public String getClientClass( ) {
		return clientClass;
	}

	/**
	 * Sets the <code>clientClass</code> attribute.
	 *
	 * @param clientClass	the <code>clientClass</code> attribute
	 */
	public void setClientClass (String clientClass ) {
		this.clientClass = clientClass;
	}

	/**
	 * Returns the <code>propertyReaderClass</code> attribute.
	 *
	 * @return	the <code>propertyReaderClass</code> attribute
	 */
	public String getPropertyReaderClass( ) {
		return propertyReaderClass;
	}

	/**
	 * Sets the <code>propertyReaderClass</code> attribute.
	 *
	 * @param propertyReaderClass	the <code>propertyReaderClass</code> attribute
	 */
	public void setPropertyReaderClass (String propertyReaderClass ) {
		this.propertyReaderClass = propertyReaderClass;
	}

	/* (non-Javadoc)
	 * @see yes.yeseft.softwareupgrade.Downloader#setVersionNo(java.lang.String)
	 */
	public void setVersionNo(String version) {
		
	}

	/* (non-Javadoc)
	 * @see yes.yeseft.softwareupgrade.Downloader#setMerchantID(java.lang.String)
	 */
	public void setMerchantID(String merchantID) {
		
	}

	/* (non-Javadoc)
	 * @see yes.yeseft.softwareupgrade.Downloader#setTerminalID(java.lang.String)
	 */
	public void setTerminalID(String terminalID) {
		
	}

	/* (non-Javadoc)
	 * @see yes.yeseft.softwareupgrade.Downloader#setInstanceDir(java.lang.String)
	 */
	public void setInstanceDir(String instanceDir) {
		
	}
}
