package dravedor.gdt.util;

import dravedor.erp.framework.util.FileUtils;

import java.io.File;
import java.io.IOException;

public final class ZipUtils {

	/**
	 * Extracts every entry of the zip below destDir, keeping the entry paths and overwriting files.
	 */
	public static void unZipFiles(File zip, File destDir) throws IOException {
		FileUtils.unZipFiles(zip, destDir);
	}

}
