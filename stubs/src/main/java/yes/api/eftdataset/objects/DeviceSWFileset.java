/*
 * Stand-in for the eftdataset client library, which can't be had: a PED firmware release read
 * from the DeviceSWFileset XML that EFTDatasetClient writes:
 * <DeviceSWFileset version="n"><DeviceSWFile name="" url="" size="" checksum=""/>...</DeviceSWFileset>
 */
package yes.api.eftdataset.objects;

import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DeviceSWFileset {
	private int version;
	private DeviceSWFile[] deviceSWFile;

	public static DeviceSWFileset unmarshal(Reader reader) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(reader)).getDocumentElement();
		DeviceSWFileset fileset = new DeviceSWFileset();
		fileset.version = Integer.parseInt(root.getAttribute("version"));
		NodeList nodes = root.getElementsByTagName("DeviceSWFile");
		fileset.deviceSWFile = new DeviceSWFile[nodes.getLength()];
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			fileset.deviceSWFile[i] = new DeviceSWFile(e.getAttribute("name"), e.getAttribute("url"),
					Long.parseLong(e.getAttribute("size")), e.getAttribute("checksum"));
		}
		return fileset;
	}

	public int getVersion() {
		return version;
	}

	public DeviceSWFile[] getDeviceSWFile() {
		return deviceSWFile;
	}
}
