/*
 * Contract for adding every layer's binaries to that layer's class loader.
 */
package dravedor.erp.framework.core;

/**
 * 将各层的二进制加入层类加载器
 */
public interface DravedorBinaryLoader {

    void loadBinarys();
}
