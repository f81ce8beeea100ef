/*
 * Static shortcuts for two things: the name of the current data area, taken from DataAreaManager,
 * and the objects registered in ObjectContainer under that name.
 */
package dravedor.erp.framework.data;

import dravedor.erp.framework.core.ObjectContainer;

/**
 * 当前账套及其托管对象
 */
public class DataAreaHelper {

    public static <T> T getInstance(Class<T> c) {
        return DataAreaObjectContainer.getCurrentDataAreaInstance(c);
    }

    public static String getCurrentDataArea() {
        return ObjectContainer.getInstance(DataAreaManager.class).getCurrentDataArea();
    }
}
