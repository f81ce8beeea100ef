/*
 * Holds the safe-mode flag in a volatile field, so a write on one thread is seen by readers on
 * other threads. The flag starts off.
 */
package dravedor.designer.services.impl;

import dravedor.designer.services.GOTService;

public class GOTServiceImpl implements GOTService {

	private volatile boolean safeMode = false;

	@Override
	public boolean isSafeMode() {
		return safeMode;
	}

	@Override
	public void setSafeMode(boolean safeMode) {
		this.safeMode = safeMode;
	}
}
