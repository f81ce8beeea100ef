/*
 * Registers and looks up objects in ObjectContainer per data area. The data area name serves as
 * the instance name, so each data area holds its own instance of a type.
 */
package dravedor.erp.framework.data;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;

/**
 * 按账套托管的对象：在ObjectContainer中注册为以账套名称命名的实例
 */
public class DataAreaObjectContainer {

    public static <T> T getCurrentDataAreaInstance(Class<T> c) {
        return ObjectContainer.getInstance(c, DataAreaHelper.getCurrentDataArea());
    }

    /**
     * 为每个账套注册一个新的implType实例
     */
    public static <T, I extends T> void registerMultiDataAreaObjects(Class<T> baseType, Class<I> implType) {
        for (DataArea dataArea : ObjectContainer.getInstance(DataAreaManager.class).getDataAreas()) {
            try {
                // newInstance needs an accessible no-argument constructor. Each data area gets a
                // separate object, so two data areas give two instances.
                ObjectContainer.registerInstance(baseType, dataArea.getName(), implType.newInstance());
            } catch (ReflectiveOperationException e) {
                // Any reflective failure stops the loop. Data areas earlier in the loop stay
                // registered.
                throw new ERPException("为账套" + dataArea.getName() + "构造" + implType.getName() + "实例失败", e);
            }
        }
    }
}
