/*
 * Part of the stand-in for the IBM i host (host side of the display-file protocol); not part of
 * the product.
 */
package ibmi;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CharacterFieldDescription;
import com.ibm.as400.access.FieldDescription;
import com.ibm.as400.access.PackedDecimalFieldDescription;

/**
 * The record layouts of a display file as the host program knows them: for each record, its
 * fields that take room in the record buffer (all but constants), in file order. A field with a
 * DEC element is packed decimal, any other is text.
 */
public class DisplayFile {

	private final Map<String, List<FieldDescription>> records = new LinkedHashMap<>();

	public DisplayFile(File xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
		NodeList recs = root.getElementsByTagName("RECORD");
		for (int i = 0; i < recs.getLength(); i++) {
			List<FieldDescription> fields = new ArrayList<>();
			String name = null;
			for (Node n = recs.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeName().equals("NAME"))
					name = n.getTextContent();
				if (n.getNodeName().equals("FIELD") && !"C".equals(child(n, "SCOPE")))
					fields.add(describe(n));
			}
			records.put(name, fields);
		}
	}

	private static String child(Node field, String tag) {
		NodeList nl = ((Element) field).getElementsByTagName(tag);
		return nl.getLength() == 0 ? null : nl.item(0).getTextContent();
	}

	private static FieldDescription describe(Node field) {
		String name = child(field, "NAME");
		int len = Integer.parseInt(child(field, "LEN"));
		String dec = child(field, "DEC");
		if (dec != null)
			return new PackedDecimalFieldDescription(new AS400PackedDecimal(len, Integer.parseInt(dec)), name);
		return new CharacterFieldDescription(new AS400Text(len), name);
	}

	public List<FieldDescription> getFields(String record) {
		List<FieldDescription> f = records.get(record);
		if (f == null)
			throw new IllegalArgumentException("record " + record + " not in the display file");
		return f;
	}
}
