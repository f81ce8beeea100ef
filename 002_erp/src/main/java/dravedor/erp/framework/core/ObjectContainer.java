/*
 * A static registry that holds three kinds of entry: one instance per type key, named instances
 * grouped under a type key, and implementation classes that are built by reflection for a type
 * key. Every instance registration first passes a check. The instance must fit the key type. An
 * instance loaded by a LayerAppClassLoader may not target a framework type or a type from a layer
 * whose level is below 4. The layered methods ask the registered LayerClassLocator for the
 * concrete class of a type, build it, and cache it under that class's name. Entries are dropped
 * either all at once with a key string or per app class loader.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.logging.Logger;
import dravedor.erp.gotmodel.table.DravedorRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 对象管理容器，如果需要在某个类中获取与管理某个对象的实例，可将对象注册到容器中，各个类
 * 可从容器中用接口类型来获取该接口对应的对象实例，避免相互之间的耦合
 */
public final class ObjectContainer{

    private static Logger log = Logger.getLogger(ObjectContainer.class);

    /**
     * Holds one instance per key type; registering again for the same key replaces the earlier
     * instance.
     */
    private static Map<Class<?>,Object> instanceMap =
        new HashMap<Class<?>,Object>();

    /**
     * The outer key is the base type and the inner key is the instance name; registerObject
     * creates each inner map on first use.
     */
    private static Map<Class<?>,Map<String,Object>> namedInstanceMap =
        new HashMap<Class<?>,Map<String,Object>>();

    /**
     * Maps a key type to the implementation class that newInstance builds.
     */
    private static Map<Class<?>,Class<?>> clsMap =
        new HashMap<Class<?>,Class<?>>();

    /**
     * 将为接口c构造的实例instance注册到容器中
     * @param c 接口类型
     * @param instance 接口实现实例
     */
    public static <T,I extends T> void registerInstance(Class<T> c,I instance){
        // The check throws before anything is stored, so a rejected instance leaves the map
        // unchanged; a null instance fails as soon as its class is read.
        validateRegisterObject(c,instance);
        
        log.debug("调用ObjectContainer.registerInstance: 接口类型为" + c.getName() +
                "，实例为" + instance.getClass().getName());
        instanceMap.put(c,instance);
    }

    /**
     * 将接口实例注册到容器中
     * @param c 接口类型
     * @param instance 接口实现类的实例
     */
    public static <T,I extends T> void registerInstance(Class<T> c,
        String name,I instance){
        validateRegisterObject(c,instance);
        // registerObject runs the same check again, so this overload adds only the generic link
        // between the key type and the instance type.
        registerObject(c,name,instance);
    }

    /**
     * 将为接口baseType构造的命名对象注册到容器中
     * 注意，本方法可以接受任意类型的对象实例注册，因此，指定对象名称的实例会被容器
     * 本身所忽略，管理它们的生命周期和有效性，所以不建议在非特殊情况下使用本方法！！
     * 对于特殊情况如下：
     * 将动态语言返回的对象实例注册到容器中，容器并不管理它们的生命周期，仅仅作中转的存储
     * @param baseType 接口类型
     * @param instance 接口实现实例
     */
    public static void registerObject(Class<?> baseType,String name,
        Object instance){
        validateRegisterObject(baseType,instance);

        log.info("调用ObjectContainer.registerInstance: 接口类型为" + baseType.getName() +
                "，对象名称为" + name +
                "，实例为" + instance.getClass().getName());

        // A second object with the same name under the same base type replaces the first.
        if(!namedInstanceMap.containsKey(baseType))
            namedInstanceMap.put(baseType,new HashMap<String,Object>());
        namedInstanceMap.get(baseType).put(name,instance);
    }

    /**
     * 检查接口实例注册是否有效
     * @param instanceType 接口类型
     * @param instance 接口对象实例
     */
    private static void validateRegisterObject(Class<?> instanceType,Object instance){
        // The first rule is that the instance class must be the key type or a subtype; for
        // example, registering a String under Number is rejected with a WARN exception.
        if(!instanceType.isAssignableFrom(instance.getClass()))
            throw new ERPException(ERPExceptionType.WARN,String.format(
                    "%s并不是%s接口（或基类）的子类对象，" +
                    "不能注册为待托管的管理对象！",
                    instanceType.getSimpleName(),instance.getClass().getSimpleName()));

        //检查应用层的实例注册是否有效。有效的规则是：
        //既不允许覆盖FrameworkClassLoader中的实例注册，也不允许注册或覆盖下层控制类的实例注册
        if(instance.getClass().getClassLoader() instanceof LayerAppClassLoader){
            // Instances whose class was not loaded by a LayerAppClassLoader skip both loader
            // rules; the cast below assumes that the app loader's parent is a LayerClassLoader.
            LayerAppClassLoader valueClassLoader =
                    (LayerAppClassLoader)instance.getClass().getClassLoader();
            LayerClassLoader valueLayerClassLoader =
                    (LayerClassLoader)valueClassLoader.getParent();

            // Key types loaded by the framework loader of the registered ClassLoaderManager are
            // closed to app-layer instances, so a ClassLoaderManager must already be registered
            // when this branch is reached.
            if(instanceType.getClassLoader() == ObjectContainer.getInstance(
                    ClassLoaderManager.class).getFrameworkClassLoader()){
                throw new ERPException(ERPExceptionType.ERROR,String.format(
                        "【%s】层【%s】应用不允许注册或覆盖Framework接口实例:%s",
                        valueLayerClassLoader.getLayerName(),valueClassLoader.getAppName(),
                        instance.getClass().getName()));
            }else if(instanceType.getClassLoader() instanceof LayerClassLoader){
                LayerClassLoader keyClassLoader = (LayerClassLoader)instanceType.getClassLoader();

                // The layer level comes from the registered LayerDefinationManager; keys from
                // layers at levels 0 to 3 are refused, and level 4 or above passes.
                if(ObjectContainer.getInstance(
                        LayerDefinationManager.class).getLayerLevel(
                        keyClassLoader.getLayerName()) < 4){
                    throw new ERPException(ERPExceptionType.ERROR,String.format(
                            "【%s】层【%s】应用不允许注册或覆盖下层接口实例:%s",
                            valueLayerClassLoader.getLayerName(),valueClassLoader.getAppName(),
                            instance.getClass().getName()));
                }
            }
        }
    }

    /**
     * 从容器中移除接口c实例
     * @param c 接口类型
     */
    public static <T> void removeInstance(Class<T> c){
        log.debug("调用ObjectContainer.removeInstance: 接口类型为" + c.getName());
        // Removing a key that is not present does nothing.
        if(instanceMap.containsKey(c))
            instanceMap.remove(c);
    }

    /**
     * 从容器中移除名称为name的接口c实例
     * @param c 接口类型
     */
    public static void removeInstance(Class<?> c,String name){
        log.debug("调用ObjectContainer.removeInstance: 接口类型为" + c.getName() +
                "，对象名称为" + name);
        // The inner name map stays in place even when its last entry is removed.
        if(namedInstanceMap.containsKey(c)){
            Map<String,Object> namedObjectsMap = namedInstanceMap.get(c);
            if(namedObjectsMap.containsKey(name))
                namedObjectsMap.remove(name);
        }
    }

    /**
     * 返回从容器中获取的接口c的唯一实例
     * @param c 接口类型
     * @return 接口类型c的实例
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> c){
        // Returns null when c has no single instance; named instances are not consulted here.
        return (T)instanceMap.get(c);
    }

    /**
     * 返回从容器中获取的接口c的名称为name的实例
     * @param c 接口类型
     * @param name 实例名称
     * @return 接口类型c的实例
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> c,String name){
        // Returns null both when the base type is unknown and when the name is absent under it.
        if(namedInstanceMap.containsKey(c))
            return (T)namedInstanceMap.get(c).get(name);
        else
            return null;
    }

    /**
     * 将接口c的构造类注册到容器中
     * @param baseType 接口类型
     * @param implType 接口实现类的构造类
     */
    public static <T,I extends T> void registerType(Class<T> baseType,
        Class<I> implType){
        log.debug("调用ObjectContainer.registerType: 基类类型为" + baseType.getName() +
                "，实现类类型为" + implType.getName());
        // implType is not checked for a usable constructor here; any such problem shows up only in
        // newInstance.
        clsMap.put(baseType,implType);
    }

    /**
     * 返回接口c的构造类构造的实例。
     * 本方法只是依赖Java自带反射机制构造实例，适合于在FrameworkClassLoader中注册Framework
     * 接口实现的初始化与构造
     * @param c 接口类型
     * @return 接口类型c的实例
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Class<T> c){
        log.debug("调用ObjectContainer.newInstance: 接口类型为" + c.getName());
        // Each call builds a fresh object with the no-argument constructor, and nothing is cached.
        if(clsMap.containsKey(c)){
            try{
                Class<?> implType = clsMap.get(c);
                return (T)implType.newInstance();
            }catch(Exception e){
                // Any reflection failure, such as a missing accessible no-argument constructor or
                // a constructor that throws, is wrapped with the base type name.
                throw new ERPException("为基类" + c.getName() + "构造实例失败：" +
                        e.getMessage(),e);
            }
        }else{
            throw new ERPException(ERPExceptionType.WARN,
                    "没有为基类" + c.getName() + "注册实现类，无法构造实例。");
        }
    }
    
    /**
     * 返回接口c的构造类构造的实例。
     * 本方法会通过LayerClassLocator调用方法 getLayerClass 找到c 在本层次下的最底层的实现类，
     * 再调用其构造函数实例化成实例化对象
     * 另外，如果c的实现类是GongqiRecord，则调用其 doOpenFieldFormat 方法以便让用户定义of字段
     * @param c 接口类型
     * @return 接口类型c的实例
     */
    @SuppressWarnings("unchecked")
    public static <T> T newLayeredInstance(Class<T> c) {
        log.debug("调用ObjectContainer.newLayeredInstance: 接口类型为" + c.getName());
        try {
            // The locator picks the concrete class for the type name, and that class must still be
            // a subtype of c, or else a WARN exception is raised.
            Class<?> layerClass = ObjectContainer.getInstance(LayerClassLocator.class).getLayerClass(c.getName());
            if (!c.isAssignableFrom(layerClass))
                throw new ERPException(ERPExceptionType.WARN,String.format(
                        "类%s无法转换为底层的类%s，缺少合法的继承关系！",layerClass.getName(),
                        c.getSimpleName(), c.getName()));
            
            T instance = (T)layerClass.newInstance();
            
            // Objects that are not DravedorRecord instances are returned as built; records get
            // doOpenFieldFormat before they are returned.
            if (instance instanceof DravedorRecord == false) return instance;
            
            DravedorRecord dravedorRecord = (DravedorRecord)instance;
            dravedorRecord.doOpenFieldFormat();
            
            return instance;
        } catch (Exception e) {
            // An ERPException from the subtype check or from record setup passes through
            // unchanged; other failures are wrapped with the type name.
            if (e instanceof ERPException) throw (ERPException)e;
            
            throw new ERPException("为层控制类" + c.getName() + "构造实例失败：" +
                    e.getMessage(),e);
        }
    }
    
    /**
     * 返回接口c的构造类构造的实例。
     * 本方法会通过LayerClassLocator调用方法 getLayerClass 找到c 在本层次下的最底层的实现类，
     * 再从全局管理对象容器中以该类名为 key 获取其对应的实例化对象
     * @param c 接口类型
     * @return 接口类型c的实例
     */
    public static <T> T getLayeredInstance(Class<T> c) {
        // The cache key is c plus the located class name; for example, if c resolves to class X,
        // the entry lives at namedInstanceMap[c]["X"].
        Class<?> layerClass = ObjectContainer.getInstance(LayerClassLocator.class).getLayerClass(c.getName());
        String layerClassName = layerClass.getName();
        T instance = getInstance(c, layerClassName);
        if (instance != null) return instance;

        // On a miss the instance is built and registered through registerInstance, so it passes
        // the same loader rules as any named registration.
        instance = newLayeredInstance(c);
        registerInstance(c, layerClassName, instance);

        return instance;
    }

    /**
     * 清空容器中的全部注册，需传入有效的执行密钥
     */
    public static void clear(String secretKey){
        // The only accepted key is the exact fully qualified name of this class.
        if(!ObjectContainer.class.getName().equals(secretKey))
            throw new ERPException("无效的执行密钥，无权限清理ObjectContainer");

        // The exception is passed only so that the log records the caller's stack.
        log.debug("Clear ObjectContainer",
                new Exception("非异常信息，用于跟踪执行堆栈"));

        // All three maps are emptied, including the manager entries that the other methods look
        // up.
        clsMap.clear();
        instanceMap.clear();
        namedInstanceMap.clear();
    }
    
    /**
     * Unloads everything tied to an app class loader; an entry goes when its key type, or its
     * implementation or instance class, was loaded by that loader or by a loader below it.
     */
    public static void clear(ClassLoader classLoader) {
        // A loader that is not a LayerAppClassLoader is rejected before anything is removed.
        if (classLoader instanceof LayerAppClassLoader == false) {
            throw new ERPException("不支持非LayerAppClassLoader进行对象卸载");
        }
        
        Iterator<Map.Entry<Class<?>,Class<?>>> classMapIterator = clsMap.entrySet().iterator();
        while (classMapIterator.hasNext()) {
            Map.Entry<Class<?>,Class<?>> entry = classMapIterator.next();
            
            if (isUnderneathClassLoader(entry.getKey().getClassLoader(), classLoader) ||
                    isUnderneathClassLoader(entry.getValue().getClassLoader(), classLoader)) {
                // Removing through the iterator keeps the loop valid while the map shrinks.
                classMapIterator.remove();
            }
        }
        
        Iterator<Map.Entry<Class<?>, Object>> instanceMapIterator = instanceMap.entrySet().iterator();
        while (instanceMapIterator.hasNext()) {
            Map.Entry<Class<?>, Object> entry = instanceMapIterator.next();
            
            if (isUnderneathClassLoader(entry.getKey().getClassLoader(), classLoader) ||
                    isUnderneathClassLoader(entry.getValue().getClass().getClassLoader(), classLoader)) {
                instanceMapIterator.remove();
            }
        }
        
        Iterator<Map.Entry<Class<?>, Map<String, Object>>> namedInstanceMapIterator = namedInstanceMap.entrySet().iterator();
        while (namedInstanceMapIterator.hasNext()) {
            Map.Entry<Class<?>, Map<String, Object>> entry = namedInstanceMapIterator.next();
            
            // A base type from the loader drops its whole name map; otherwise only the names whose
            // objects come from the loader are removed, and an emptied name map stays.
            if (isUnderneathClassLoader(entry.getKey().getClassLoader(), classLoader)) {
                namedInstanceMapIterator.remove();
            } else {
                // 只移除该类加载器下的命名实例，其他类加载器注册的保留
                entry.getValue().entrySet().removeIf(namedEntry ->
                        isUnderneathClassLoader(namedEntry.getValue().getClass().getClassLoader(), classLoader));
            }
        }
    }

    /**
     * Returns true when parent is the candidate itself or one of the candidate's ancestors reached
     * through getParent.
     */
    private static boolean isUnderneathClassLoader(ClassLoader candidate, ClassLoader parent) {
        if(candidate == parent) 
            return true; 
        
        // A null loader means the bootstrap loader, which has no parent chain to walk here.
        if(candidate == null) 
            return false; 
        
        // 如果不相等，则沿父加载器逐级判断
        ClassLoader classLoaderToCheck = candidate; 
        
        // The walk goes upward; for example, with chain A, B, C and parent C, it steps from A to B
        // to C and returns true, while reaching null before parent returns false.
        do { 
            if (classLoaderToCheck == null) {
                return false; 
            }
            classLoaderToCheck = classLoaderToCheck.getParent(); 
        } while(classLoaderToCheck != parent); 
        
        return true;
    }
}
