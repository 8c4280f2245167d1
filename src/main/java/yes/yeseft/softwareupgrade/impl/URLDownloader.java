/*
 * Fetches the upgrade files that the eftdataset server lists and checks each one against the size
 * and SHA-512 hex signature the server gives. Payment-client software files go into downloadDir
 * and PED firmware files go into instanceDir. download() first reads the PED name and firmware
 * version from the instance's terminal.properties. When UpgradeUtilStartupGUI.configUpgrade is
 * set, it then asks the server whether an update is due. Next it requests the terminal fileset and
 * picks one of three branches from the PED name and from whether the fileset version equals the
 * current version number. Merchant ID, terminal ID, version number, instance directory, download
 * directory and progress tracker are set through setters before download() runs, and progress
 * values and upgrade statuses are reported to the tracker as steps succeed or fail.
 */
package yes.yeseft.softwareupgrade.impl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

import yes.api.client.eftdataset.EFTDatasetClient;
import yes.api.eftdataset.objects.DeviceSWFile;
import yes.api.eftdataset.objects.DeviceSWFileset;
import yes.api.eftdataset.objects.Fileset;
import yes.api.parameters.request.EFTDatasetStatusRequest;
import yes.api.parameters.request.PEDSoftwareRequest;
import yes.api.parameters.request.TerminalSoftwareRequest;
import yes.api.parameters.response.EFTDatasetStatusResponse;
import yes.api.parameters.response.PEDSoftwareResponse;
import yes.api.parameters.response.TerminalSoftwareResponse;
import yes.util.Hex;
import yes.yeseft.softwareupgrade.CommonUtil;
import yes.yeseft.softwareupgrade.Downloader;
import yes.yeseft.softwareupgrade.ProgressTracker;
import yes.yeseft.softwareupgrade.UpgradeUtilStartupGUI;

/**
 * 
 * Downloads and verifies the software upgrade files (or the PED firmware files)
 * listed by the eftdataset server.
 * <p> 
 * Parameters required to run this class are given below : 
 * <ul>
 * <li> <code>downloadDir</code>: This specifies a folder (path) where the contents of download kit has to be downloaded. </li>
 * <li> <code>progressTracker</code>:	It is used to report the progress of downloading to other components.</li>
 * </ul>
 *
 */
public class URLDownloader implements Downloader {
	
	/**
	 * Static, so it is shared by every instance; this class only ever sets it to true, so once any
	 * instance starts a firmware download it stays true for the rest of the run.
	 */
	static boolean firmwareupgradeflag = false;
	/**
	 * Target directory for client software files from the fileset; firmware files go to
	 * instanceDir instead.
	 */
	private String downloadDir;
	ProgressTracker progressTracker;
	/**
	 * Starts true and only verifyFile ever changes it, always to false, so after one failed check
	 * it stays false for the life of this object; download() reads it to report progress 50 for a
	 * failed check instead of 10.
	 */
	boolean isVerified = true;
	private Logger logger = Logger.getLogger(URLDownloader.class.getName());
	/**
	 * Filled by the Downloader setters; hosVersion is returned by getVersionNo and must parse as
	 * an int, since download() passes it through Integer.parseInt.
	 */
	String merchantID,terminalID,hosVersion,instanceDir;
	/**
	 * PED names are matched with contains against the pinpad.name property; only iPP350 and
	 * VerifoneVX820 select the firmware branch in download().
	 */
	public static final String iPP350 = "iPP350";
	public static final String VerifoneVX820 = "Verifone VX820";
	public static final String iWL250IP = "iWL250-IP";
    public static final String iWL250IPCTLS = "iWL250-IP-CTLS";
	/**
	 * This holds the key of a system property, not a separator itself; each path built here looks
	 * it up with System.getProperty, which gives "/" on Unix-like systems.
	 */
	private static final String fileseparator = "file.separator";
	/* (non-Javadoc)
	 * @see yes.yeseft.softwareupgrade.Downloader#download()
	 */
	@Override
	public File[] download() {
		// Collects the verified files in download order; at the end they are copied into retFiles,
		// and if none were added the method returns null rather than an empty array.
		Vector<File> v = new Vector<File>();
		String Fversion = "";
		String PEDName="";
		String versionandPED = "";
		File[] retFiles = null;
		try {
			EFTDatasetClient client = new EFTDatasetClient();
			// getUpgradeData returns "" when the properties file can't be opened or loaded, which
			// skips the split and leaves Fversion and PEDName empty, so the plain software branch
			// runs.
			versionandPED = getUpgradeData(instanceDir);
			if(!versionandPED.equals("") && versionandPED != null){
				// Splitting with limit -1 keeps a trailing empty field: "903/iPP350" gives
				// Fversion "903" and PEDName "iPP350", while "903/" gives PEDName "".
				String arr[] = versionandPED.split("/", -1);
				Fversion = arr[0]; // FirmwareVersion
				PEDName = arr[1]; // PED Type E.g:- Verifone VX820, IPP350
			}
			// Only when configUpgrade is on is the server asked first whether an update is due; a
			// "no" reports progress 25 and returns an empty array, which is distinct from the null
			// returned on failure.
			if(UpgradeUtilStartupGUI.configUpgrade){
				logger.error("inside configUpgrade");
				//Get status
				EFTDatasetStatusRequest statusReq = new EFTDatasetStatusRequest();
				statusReq.setMerchantId(getMerchantID());
				statusReq.setTerminalId(getTerminalID());
				statusReq.setSoftwareVersion(getVersionNo());
				EFTDatasetStatusResponse statusResp = client.getEFTDatasetStatus(statusReq);
				if(!statusResp.getDoTerminalSoftwareUpdate()) {
					setProgress(25);
					return new File[0];
				}
			}
			logger.error("Send to Software Upgrade request");
			// getVersionNo must hold a whole number here; a null or non-numeric value throws
			// NumberFormatException, which the outer catch turns into progress 10, upgrade status
			// 0 and a null result.
			TerminalSoftwareRequest request = new TerminalSoftwareRequest(getMerchantID(), getTerminalID(), Integer.parseInt(getVersionNo()));
			TerminalSoftwareResponse response = client.getTerminalSoftware(request);
			StringReader fileSetInfoReader = new StringReader(response.getFilesetInfo());
			Fileset fileset = Fileset.unmarshal(fileSetInfoReader);
			yes.api.eftdataset.objects.File file[] = fileset.getFile();
			// Firmware branch: taken only when the PED is an iPP350 or Verifone VX820, the
			// server's fileset version equals the current version and configUpgrade is off. Any
			// other named PED with matching versions takes the next branch. Everything else,
			// including an empty PED name, a differing fileset version or configUpgrade on,
			// downloads the software files.
			if(!PEDName.equals("") && (PEDName.contains(iPP350)
					   || PEDName.contains(VerifoneVX820))
					   && (fileset.getVersion() == Integer.parseInt(getVersionNo())) 
					   && !UpgradeUtilStartupGUI.configUpgrade){ //if a PED with firmware upgrade support
				logger.error("Inside Firmware Upgrade :::");
				/**
				 * Firmware Upgrade
				 **/
				final String PEDData =  createPEDRequest(getMerchantID(), getTerminalID(), Integer.parseInt(getVersionNo()), Integer.parseInt(Fversion));
				final PEDSoftwareRequest PEDrequest = new PEDSoftwareRequest(PEDData);
				final PEDSoftwareResponse PEDresponse = client.getPEDSoftware(PEDrequest);
				StringReader SWfileSetInfoReader = null;
				DeviceSWFileset DeviceSWFiles = null;
				DeviceSWFile SWfiles[] = null;
				// A missing or empty firmware list from the server ends the run with progress 10
				// and upgrade status 4.
				if(PEDresponse == null || PEDresponse.getResponseData() == null || PEDresponse.getResponseData().equals("")){
					logger.error(" Null response from server ::: ");
					setProgress(10);
					progressTracker.setUpgradeStatus(4);
					return null;
				}else{
					SWfileSetInfoReader = new StringReader( PEDresponse.getResponseData() );
					DeviceSWFiles = DeviceSWFileset.unmarshal(SWfileSetInfoReader);
					SWfiles= DeviceSWFiles.getDeviceSWFile();
				}
				/*
				 * if Current firmware version and server side firmware version not differ, then exit 
				 **/
				if(DeviceSWFiles.getVersion() == Integer.parseInt(Fversion)){
					// The device already runs the server's firmware version, for example 903 on
					// both sides, so nothing is downloaded and an empty array is returned.
					setProgress(25);
					return new File[0];	
				}
				/*
				 *  If different version then download file from server.
				 */
				setProgress(35);
				// Set before any file is fetched, so it stays true even if a later download or
				// check fails.
				firmwareupgradeflag  = true;
				if(SWfiles != null) {
					for(int i=0; i<SWfiles.length; i++) {
						logger.debug("Name: " + SWfiles[i].getName() + " URL: " + SWfiles[i].getUrl() + " Size: " + SWfiles[i].getSize() + " Checksum: " + SWfiles[i].getChecksum());
						// Firmware files are written under instanceDir, not downloadDir, and are
						// checked against the server's size and checksum.
						String downloadedFile = downloadSWFile(SWfiles[i]); 
						// verifyFile is called even when the download returned null; a failed
						// download and a failed check both lead to the same exit below.
						boolean verification =verifyFile(downloadedFile, SWfiles[i].getSize(), SWfiles[i].getChecksum());
						if(downloadedFile != null && verification){
						//Verify the downloaded file
							File inspFile = CommonUtil.getFile(downloadedFile);
							v.add(inspFile);
							setProgress(40);
						}else{
							// A false isVerified means a check failed, reported as progress 50;
							// otherwise progress is 10. Both paths set upgrade status 4 and return
							// null, so files already fetched in this call are not returned.
							if(!isVerified) {
									setProgress(50);
								progressTracker.setUpgradeStatus(4);
								return null;
							}else{
								setProgress(10);
								progressTracker.setUpgradeStatus(4);
								return null;
						   }
						}
					}
				}
			}else if(!PEDName.equals("")
					 &&(!PEDName.contains(iPP350)
						&&!PEDName.contains(VerifoneVX820))
						&&(fileset.getVersion() == Integer.parseInt(getVersionNo()))
						&&!UpgradeUtilStartupGUI.configUpgrade){
				// Reached for any other named PED when versions match and configUpgrade is off.
				// The server is sent a fixed firmware version of 902 and its response is not read.
				// Progress goes to 45, and since nothing is added to v, the method returns null.
				logger.error(" Firmware Upgrade not supported");
				Fversion = "902";
				final String PEDData =  createPEDRequest(getMerchantID(), getTerminalID(), Integer.parseInt(getVersionNo()), Integer.parseInt(Fversion));
				final PEDSoftwareRequest PEDrequest = new PEDSoftwareRequest(PEDData);
			    client.getPEDSoftware(PEDrequest);
			    setProgress(45);	
			}else if(file != null){
			
				// Software branch: files go into downloadDir and are checked against size and
				// signature; failures are handled as in the firmware branch, except that upgrade
				// status 0 is reported.
				setProgress(30);
				for(int i=0; i<file.length; i++) {
					logger.debug("Name: " + file[i].getName() + " URL: " + file[i].getUrl() + " Size: " + file[i].getSize() + " Signature: " + file[i].getSign());
					String downloadedFile = downloadFile(file[i]);
					boolean verification =
							verifyFile(downloadedFile, file[i].getSize(), file[i].getSign());
					if(downloadedFile != null && verification) {
						//Verify the downloaded file
						File inspFile = CommonUtil.getFile(downloadedFile);							
						v.add(inspFile);
						setProgress(40);
					}else{
						if(!isVerified) {
							setProgress(50);
							progressTracker.setUpgradeStatus(0);
							return null;
						}else{
							setProgress(10);
							progressTracker.setUpgradeStatus(0);
							return null;
						}							
					}
				}
             }			
			// Copies v into an array only when it has elements, so a fileset with no files, or no
			// branch that downloads anything, yields null.
			if(v.size() > 0) {
				retFiles = new File[v.size()];
				for(int i=0; i<v.size(); i++) {
					retFiles[i] = v.get(i);
				}
			}
			return retFiles;
		} catch (Exception e) {
			// Any exception in the steps above, including parsing and unmarshalling errors, ends
			// with progress 10, upgrade status 0 and null.
			setProgress(10);
			logger.error("Unable to download. " + e.getMessage(), e);
			progressTracker.setUpgradeStatus(0);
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
		// Builds downloadDir plus the separator plus the server-given name, and refuses any name
		// whose canonical path leaves downloadDir, such as "../x.jar". The returned string is the
		// path as built, not the canonical one. Any failure, including that refusal, is logged and
		// gives null.
		try {
			//make connection
			String downloadedFile = downloadDir + System.getProperty(fileseparator) + file.getName();
			File inFile = CommonUtil.getFile(downloadDir + System.getProperty(fileseparator)  + file.getName());
			if(!isWithin(CommonUtil.getFile(downloadDir + System.getProperty(fileseparator)), inFile)) {
				throw new IOException("File name outside download directory: " + file.getName());
			}
            // Opens the server-supplied URL with its default protocol handler and copies the body
            // in 8192-byte chunks until read returns -1, then closes the file before the input
            // stream.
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
			logger.error("Unable to download file from URL" + e.getMessage());
			return null;
		}
	}

	/**
	 * This is used to download a file referred by <code>file</code>.
	 * It is a REST call to the URL given in <code>file</code> which
	 * is Software file from the provided URL which
	 * is known to the eftdataset server.
	 * @param file
	 * @return
	 */
	public String downloadSWFile(DeviceSWFile file) {
		// Same steps as downloadFile, except that the firmware file is written under, and must
		// resolve inside, instanceDir.
		try {
			//make connection
			String downloadedFile = instanceDir + System.getProperty(fileseparator)  + file.getName();
			File inFile = CommonUtil.getFile(instanceDir + System.getProperty(fileseparator)  + file.getName());
			if(!isWithin(CommonUtil.getFile(instanceDir + System.getProperty(fileseparator)), inFile)) {
				throw new IOException("File name outside instance directory: " + file.getName());
			}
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
			logger.error("Unable to download file from URL" + e.getMessage());
			return null;
		}
	}
	/**
	 * Canonical paths resolve ".." segments before comparing. The added trailing separator stops a
	 * sibling with a shared prefix from passing: with base /opt/dl, the target /opt/dl2/a does not
	 * start with /opt/dl/ and is rejected. The base directory itself also fails.
	 */
	private static boolean isWithin(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if(!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Hashes the whole file with SHA-512, turns the digest into hex with Hex.toString and compares
	 * it with the expected signature ignoring case, then compares the file length with fileSize.
	 * Any mismatch or exception, such as a missing file or a null signature, is logged, sets
	 * isVerified to false and returns false.
	 */
	protected boolean verifyFile(String fileName, long fileSize, String signature) {

		try {
			File inFile = CommonUtil.getFile(fileName);
            InputStream is = new BufferedInputStream(new FileInputStream(inFile));
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			if (md == null) {
				logger.error("Unable to get file signature.");
				isVerified = false;
				return false;
			}
			byte[] buff = new byte[8192];
			int readBytes;
            while ((readBytes = is.read(buff)) > 0) 
            	md.update(buff,0,readBytes);
            is.close();
            byte[] digest = md.digest();
			String fileSignature = Hex.toString(digest);			
			if (!signature.toLowerCase().equals(fileSignature.toLowerCase())) {
				logger.error("File signature incorrect.");
				isVerified = false;
				return false;
			}
			if (inFile.length() != fileSize) {
				logger.error("File size is incorrect,Hence verification failed ");
				isVerified = false;
				return false;
			}else{
				logger.error("File verification successful.");
				return true;
			}
		}
		catch(Exception e) {
			logger.error("Error in file verification." + e.getMessage());
			isVerified = false;
			return false;
		}
	}
	
	public void finalize() {
	}

	/**
	 * A helper method to set the progress.
	 * @param status
	 */
	private void setProgress(int status) {
		// The tracker is optional for progress values, but download() calls setUpgradeStatus on it
		// without this check, so a tracker must be set before download() reaches a failure path.
		if(progressTracker != null) {
			progressTracker.setStatus(status);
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
	 * This method creates the XML Request for PEDSoftwareRequest
	 * 
	 * @param Mid MerchantId, Tid TerminalId, SwVersion PaymentClientSWVersion, PEDVersion DeviceSWVersion
	 * @return String the request XML
	 */public String createPEDRequest(String Mid,String Tid,int SwVersion,int PEDVersion){
	   
	   // Appends each value verbatim between its element tags, writing DeviceSWVersion before
	   // PaymentClientSWVersion. For M1, T1, 5 and 903 the body reads
	   // <MerchantId>M1</MerchantId><TerminalId>T1</TerminalId><DeviceSWVersion>903</DeviceSWVersion><PaymentClientSWVersion>5</PaymentClientSWVersion>
	   // inside PEDSoftwareRequest.
	   StringBuffer xmlString = new StringBuffer();
	   xmlString.append("<?xml version=\"1.0\" standalone=\"no\"?>");
	   xmlString.append("<PEDSoftwareRequest>");
	   xmlString.append("<MerchantId>").append(Mid).append("</MerchantId>");
	   xmlString.append("<TerminalId>").append(Tid).append("</TerminalId>");
	   xmlString.append("<DeviceSWVersion>").append(PEDVersion).append("</DeviceSWVersion>");
       xmlString.append("<PaymentClientSWVersion>").append(SwVersion).append("</PaymentClientSWVersion>");
	   xmlString.append("</PEDSoftwareRequest>");
	   return xmlString.toString();
	}
	/**
	 * This method will get Firmware Version and PED Name 
	 * from Proprieties files
	 * 
	 * @param basedir: Instance Directory
	 * @return String: firmwareVersion/PED type (E.g -> 903/iWL250-IP)
	 */
	public String getUpgradeData(String basedir){
		// Reads basedir/properties/terminal.properties; a missing key leaves its part empty, so a
		// file with only pinpad.name=iPP350 gives "/iPP350". When opening or loading fails, the
		// catch returns firmwareVersion, which is still "".
		String firmwareVersion = "";
		String pinpad = "";
		String VersionandPED = "";
		String COMMON_PROPERTIES_DIR = "/properties";
		String COMMON_PROPERTIES_FILE = "/terminal.properties";
		String commonPropFile = basedir;
		commonPropFile += COMMON_PROPERTIES_DIR + COMMON_PROPERTIES_FILE;
	    FileInputStream fInst = null;
		Properties propInst = new Properties();
		try {
				fInst = new FileInputStream(commonPropFile);
				propInst.load(fInst);
				
				if(propInst.containsKey("pinpad.name")){
					pinpad = propInst.getProperty("pinpad.name"); 
				}
				if(propInst.containsKey("FirmwareVersion")){
					firmwareVersion = propInst.getProperty("FirmwareVersion");
				}
				VersionandPED = firmwareVersion + "/" + pinpad;
			    fInst.close();
			    return VersionandPED;
		} catch (Exception io) {
			io.printStackTrace();
			return firmwareVersion;
		}
	}
	/*
	 * (non-Javadoc)
	 * @see yes.yeseft.softwareupgrade.Downloader#setMerchantID(java.lang.String)
	 */  
	public void setMerchantID(String merchantID){
		this.merchantID = merchantID;
	}
	
	/*
	 * (non-Javadoc)
	 * @see yes.yeseft.softwareupgrade.Downloader#setTerminalID(java.lang.String)
	 */
	public void setTerminalID(String terminalID){
		this.terminalID = terminalID;
	}
	
	/*
	 * (non-Javadoc)
	 * @see yes.yeseft.softwareupgrade.Downloader#setVersionNo(java.lang.String)
	 */
	public void setVersionNo(String hosVersion){
		// The version number is stored in hosVersion and read back by getVersionNo.
		this.hosVersion = hosVersion;
	}
	
	public String getMerchantID(){
		return this.merchantID;
	}
	
	public String getTerminalID(){
		return this.terminalID;
	}
	
	public String getVersionNo(){
		return this.hosVersion;
	}

	/*
	 * (non-Javadoc)
	 * @see yes.yeseft.softwareupgrade.Downloader#setInstanceDir(java.lang.String)
	 */
	public void setInstanceDir(String instanceDir){
		// instanceDir is both where getUpgradeData looks for terminal.properties and where
		// firmware files are written.
		this.instanceDir = instanceDir;
	}
	
	public String getInstanceDir(){
		return this.instanceDir;
	}

	
}
