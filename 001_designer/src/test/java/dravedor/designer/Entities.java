package dravedor.designer;

import dravedor.erp.TestHome;
import dravedor.erp.gotmodel.core.EntityType;
import dravedor.erp.gotmodel.util.GOTXmlUtils;

import java.io.File;
import java.io.IOException;

/**
 * Entity XML for designer tests, written into a layer's model in a test home (TestHome.create()).
 */
public class Entities {
	/** the Source layer sys and the Package layer ext (the current layer) of the shipped home */
	public static final String SYS = "Project/Server/LayerProject/layers/sys", EXT = "Project/Server/DravedorERP/WEB-INF/layers/ext";

	/** Writes <layer>/model/got/<type folder>/<file>.xml; body goes inside the root element. Returns the XML. */
	public static String write(File home, String layer, String file, EntityType type, String id, String name, String body)
			throws IOException {
		String layerName = layer.substring(layer.lastIndexOf('/') + 1);
		String xml = String.format("<%s id=\"%s\" name=\"%s\" version=\"1\" createdLayer=\"%s\" modifiedLayer=\"%s\">%s</%1$s>",
				type, id, name, layerName, layerName, body);
		TestHome.write(new File(home, layer + "/model/got/" + GOTXmlUtils.getEntityTypeRelativePath(type) + "/" + file + ".xml"), xml);
		return xml;
	}

	/** Properties/Property elements from name, value pairs; a value "ref:<id>" makes a reference to that id. */
	public static String props(String... namesAndValues) {
		StringBuilder xml = new StringBuilder("<Properties>");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			String value = namesAndValues[i + 1];
			xml.append(value.startsWith("ref:") ? "<Property refentityid=\"" + value.substring(4) + "\">" : "<Property>")
					.append("<Name>").append(namesAndValues[i]).append("</Name><Value>").append(value).append("</Value></Property>");
		}
		return xml.append("</Properties>").toString();
	}
}
