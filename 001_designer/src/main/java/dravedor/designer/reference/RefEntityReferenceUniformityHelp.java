/*
 * Logs a warning with the number of references in RefGOT.refErrorNodes that point to no entity,
 * then switches the shared GOTService into safe mode. Nothing here ever switches safe mode back
 * off.
 */
package dravedor.designer.reference;

import dravedor.designer.got.ref.RefGOT;
import dravedor.designer.services.GOTService;
import dravedor.erp.framework.core.ObjectContainer;

import org.apache.log4j.Logger;

/**
 * 引用一致性检查：仍有引用指向不存在的实体时开启安全模式
 */
public class RefEntityReferenceUniformityHelp {

	private static final Logger log = Logger.getLogger(RefEntityReferenceUniformityHelp.class);

	public static void checkAll() {
		if (!RefGOT.refErrorNodes.isEmpty()) {
			log.warn(String.format("存在%s处引用了不存在的实体", RefGOT.refErrorNodes.size()));
			ObjectContainer.getInstance(GOTService.class).setSafeMode(true);
		}
	}
}
