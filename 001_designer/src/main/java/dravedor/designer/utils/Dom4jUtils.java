/*
 * dom4j's DocumentException is rethrown as an ERPException that keeps it as the cause. Because the
 * method declares no throws clause, ERPException has to be unchecked.
 */
package dravedor.designer.utils;

import dravedor.erp.framework.exception.ERPException;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Dom4jUtils {

	/**
	 * 解析XML文本，返回其根节点
	 */
	public static Element parserElement(String xml) {
		try {
			return DocumentHelper.parseText(xml).getRootElement();
		} catch (DocumentException e) {
			throw new ERPException("解析XML错误", e);
		}
	}
}
