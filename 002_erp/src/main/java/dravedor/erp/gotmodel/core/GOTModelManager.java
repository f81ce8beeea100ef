/*
 * Registers and removes the entity model's three container objects. The locator has to be in the
 * container before GOTManagerImpl.initialize runs, because it fetches GOTLocator from there.
 * destroyModel clears the form cache while the entity manager is still registered, then removes
 * the three objects.
 */
package dravedor.erp.gotmodel.core;

import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.gotmodel.gotnode.GOTManager;
import dravedor.erp.gotmodel.gotnode.GOTManagerImpl;

/**
 * 注册运行时实体模型的托管对象：实体文件定位、实体模型、分层的实体管理
 */
public class GOTModelManager {

    public static void registerObjects() {
        ObjectContainer.registerInstance(GOTLocator.class, new LayeredGOTLocatorImpl());
        ObjectContainer.registerInstance(GOTManager.class, new GOTManagerImpl());
        ObjectContainer.registerInstance(LayeredGOTEntityManager.class, new LayeredGOTEntityManagerForSolutionsImpl());
    }

    /**
     * 实体模型由GOTManager.initialize读取，无需另外初始化
     */
    public static void init() {
    }

    /**
     * 清空表单缓存并移除模型对象
     */
    public static void destroyModel() {
        ObjectContainer.getInstance(LayeredGOTEntityManager.class).clearFormsCache();
        ObjectContainer.removeInstance(LayeredGOTEntityManager.class);
        ObjectContainer.removeInstance(GOTManager.class);
        ObjectContainer.removeInstance(GOTLocator.class);
    }
}
