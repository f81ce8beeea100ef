/*
 * Reads and writes the one safe-mode flag, which GOTServiceImpl keeps in a volatile field.
 */
package dravedor.designer.services;

/**
 * 安全模式：模型存在问题（如引用了不存在的实体）时开启
 */
public interface GOTService {

	boolean isSafeMode();

	void setSafeMode(boolean safeMode);
}
