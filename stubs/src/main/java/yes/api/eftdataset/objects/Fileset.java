/*
 * Stand-in for the eftdataset client library, which can't be had: a terminal software release
 * read from the Fileset XML that EFTDatasetClient writes:
 * <Fileset version="n"><File name="" url="" size="" sign=""/>...</Fileset>
 */
package yes.api.eftdataset.objects;

import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Fileset {
	private int version;
	private File[] file;

	public static Fileset unmarshal(Reader reader) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(reader)).getDocumentElement();
		Fileset fileset = new Fileset();
		fileset.version = Integer.parseInt(root.getAttribute("version"));
		NodeList nodes = root.getElementsByTagName("File");
		fileset.file = new File[nodes.getLength()];
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			fileset.file[i] = new File(e.getAttribute("name"), e.getAttribute("url"),
					Long.parseLong(e.getAttribute("size")), e.getAttribute("sign"));
		}
		return fileset;
	}

	public int getVersion() {
		return version;
	}

	public File[] getFile() {
		return file;
	}
}
