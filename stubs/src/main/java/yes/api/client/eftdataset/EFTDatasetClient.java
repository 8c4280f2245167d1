/*
 * Stand-in for the eftdataset client library and its server, which can't be had. The server is a
 * folder named by the system property eftdataset.dir: software/<n>/ holds terminal software
 * release n, firmware/<n>/ PED firmware release n; the newest release is the highest n. Every
 * answer is worked out from that folder and the request.
 */
package yes.api.client.eftdataset;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import yes.api.parameters.request.EFTDatasetStatusRequest;
import yes.api.parameters.request.PEDSoftwareRequest;
import yes.api.parameters.request.TerminalSoftwareRequest;
import yes.api.parameters.response.EFTDatasetStatusResponse;
import yes.api.parameters.response.PEDSoftwareResponse;
import yes.api.parameters.response.TerminalSoftwareResponse;
import yes.util.Hex;

public class EFTDatasetClient {
	private final File serverDir = new File(System.getProperty("eftdataset.dir", "."));

	public EFTDatasetStatusResponse getEFTDatasetStatus(EFTDatasetStatusRequest request) {
		return new EFTDatasetStatusResponse(
				newestRelease("software") > Integer.parseInt(request.getSoftwareVersion()));
	}

	// Lists the newest release's files only when it is newer than the terminal's version.
	public TerminalSoftwareResponse getTerminalSoftware(TerminalSoftwareRequest request) throws Exception {
		int newest = newestRelease("software");
		int version = newest < 0 ? request.getSoftwareVersion() : newest;
		File[] files = newest > request.getSoftwareVersion() ? releaseFiles("software", newest) : new File[0];
		return new TerminalSoftwareResponse(filesetXml("Fileset", "File", "sign", version, files));
	}

	public PEDSoftwareResponse getPEDSoftware(PEDSoftwareRequest request) throws Exception {
		Element pedRequest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(request.getRequestData()))).getDocumentElement();
		for (String tag : new String[] {"MerchantId", "TerminalId", "DeviceSWVersion", "PaymentClientSWVersion"}) {
			if (pedRequest.getElementsByTagName(tag).getLength() == 0) {
				throw new IllegalArgumentException("PEDSoftwareRequest without " + tag);
			}
		}
		int newest = newestRelease("firmware");
		if (newest < 0) {
			return new PEDSoftwareResponse("");
		}
		return new PEDSoftwareResponse(filesetXml("DeviceSWFileset", "DeviceSWFile", "checksum", newest,
				releaseFiles("firmware", newest)));
	}

	// The highest numeric folder name under kind, or -1 when there is none.
	private int newestRelease(String kind) {
		int newest = -1;
		String[] names = new File(serverDir, kind).list();
		for (String name : names == null ? new String[0] : names) {
			if (name.matches("[0-9]+")) {
				newest = Math.max(newest, Integer.parseInt(name));
			}
		}
		return newest;
	}

	private File[] releaseFiles(String kind, int release) {
		File[] files = new File(new File(serverDir, kind), String.valueOf(release)).listFiles(File::isFile);
		Arrays.sort(files);
		return files;
	}

	private static String filesetXml(String root, String fileTag, String hashAttribute, int version,
			File[] files) throws Exception {
		StringBuilder xml = new StringBuilder("<" + root + " version=\"" + version + "\">");
		for (File file : files) {
			byte[] digest = MessageDigest.getInstance("SHA-512").digest(Files.readAllBytes(file.toPath()));
			xml.append("<" + fileTag + " name=\"" + file.getName() + "\" url=\"" + file.toURI()
					+ "\" size=\"" + file.length() + "\" " + hashAttribute + "=\"" + Hex.toString(digest) + "\"/>");
		}
		return xml.append("</" + root + ">").toString();
	}
}
