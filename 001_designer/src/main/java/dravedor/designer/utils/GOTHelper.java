package dravedor.designer.utils;

import dravedor.erp.gotmodel.util.GOTXmlUtils;

/**
 * 设计时沿用运行时的实体XML工具方法（getEntityElement、getPropertyPath等）
 */
public class GOTHelper extends GOTXmlUtils {
}
