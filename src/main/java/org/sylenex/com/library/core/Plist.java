package org.sylenex.com.library.core;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML property list whose root is an array: dicts become HashMaps, arrays ArrayLists,
 * and strings, integers and reals their text.
 */
public class Plist {

	public static List<Object> load(String path) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// the plist DTD is not needed to read the file, so it is not fetched
		builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		Element root = builder.parse(new File(path)).getDocumentElement();
		// The first element inside the root is taken as the whole list, so a file whose top value
		// is not an array fails this cast.
		return (List<Object>) value(firstElement(root.getFirstChild()));
	}

	private static Object value(Element e) {
		String tag = e.getTagName();
		if (tag.equals("dict")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// A dict's children alternate key, value, key, value, and whitespace and comments
			// between them are skipped.
			for (Element k = firstElement(e.getFirstChild()); k != null; k = firstElement(k.getNextSibling())) {
				Element v = firstElement(k.getNextSibling());
				map.put(k.getTextContent(), value(v));
				// Moving k onto the value makes the loop's step land on the next key, not on this
				// value.
				k = v;
			}
			return map;
		}
		if (tag.equals("array")) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Element v = firstElement(e.getFirstChild()); v != null; v = firstElement(v.getNextSibling()))
				list.add(value(v));
			return list;
		}
		// Every other tag yields its text as a String, so integers and reals are not converted to
		// numbers.
		return e.getTextContent();
	}

	// The first element at or after the given node, skipping text and comments.
	private static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}
}
