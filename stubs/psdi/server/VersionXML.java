/*
 * Stand-in for the platform's product description reader. A product file is XML with the root
 * element <product> and one child element per key (name, major, minor, modlevel, patch, build,
 * dbversion, ...); the answer maps each lower-cased element name to its trimmed text.
 */
package psdi.server;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VersionXML
{
	/** Answers the product's keys, or null when the stream is no product description. */
	public static HashMap<String, String> isOKToGo(InputStream in) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		if (!root.getNodeName().equalsIgnoreCase("product"))
			return null;
		HashMap<String, String> keys = new HashMap<String, String>();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE)
				keys.put(n.getNodeName().toLowerCase(), n.getTextContent().trim());
		}
		return keys;
	}
}
