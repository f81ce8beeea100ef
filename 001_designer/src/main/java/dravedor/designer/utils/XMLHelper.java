/*
 * Runs one JAXP XSLT transformation: the stylesheet and the source come from URLs, every map entry
 * becomes a stylesheet parameter, and the output is written to a file.
 */
package dravedor.designer.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XMLHelper {

	/**
	 * 以XSLT样式表转换XML，结果写入目标文件（目录不存在时创建）
	 *
	 * @return 写入完成为true
	 */
	public static boolean transform(URL xslt, URL source, String targetPath, Map<String, Object> params) throws Exception {
		File target = new File(targetPath);
		// getAbsoluteFile ensures that a bare relative name still has a parent directory. If
		// mkdirs returns false it is ignored, and any real problem surfaces when the output stream
		// opens.
		target.getAbsoluteFile().getParentFile().mkdirs();
		try (InputStream xsltIn = xslt.openStream(); InputStream sourceIn = source.openStream(); OutputStream out = new FileOutputStream(target)) {
			// Passing each URL's external form as the system id lets relative includes and imports
			// resolve against that URL's location.
			Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xsltIn, xslt.toExternalForm()));
			for (Map.Entry<String, Object> param : params.entrySet()) {
				transformer.setParameter(param.getKey(), param.getValue());
			}
			transformer.transform(new StreamSource(sourceIn, source.toExternalForm()), new StreamResult(out));
		}
		return true;
	}
}
