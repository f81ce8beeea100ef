/*
 * Collects the unit directories of a layer from two places. Source units are subdirectories of the
 * source layer folder that contain the config file. Package units are archives with the given
 * suffix, each unpacked into a fresh temporary directory on every call. A missing folder is
 * skipped, while a failed unpack aborts the whole call.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 方案层（app、plg、ext）中的单元目录：源码方式的单元位于LayerProject/layers/层名/单元名，
 * 包方式的单元为WEB-INF/layers/层名下的压缩包，解压到临时目录后的目录即为单元目录
 */
public class LayerUnits {

    /**
     * @return 单元目录（含定义文件configFileName）及其是否为源码方式
     */
    public static Map<File, Boolean> resolveUnitDirs(String layerName, String configFileName, String packageSuffix) {
        // LinkedHashMap keeps insertion order, so all source units come before all package units;
        // true marks a source unit.
        Map<File, Boolean> unitDirs = new LinkedHashMap<File, Boolean>();
        // A plain file fails this filter because the config file is checked as its child.
        File[] sourceDirs = new File(ObjectContainer.getInstance(LayerLocator.class).getLayersSourceRoot(), "layers/" + layerName)
                .listFiles(dir -> new File(dir, configFileName).isFile());
        if (sourceDirs != null) {
            for (File sourceDir : sourceDirs) {
                unitDirs.put(sourceDir, true);
            }
        }
        File[] packageFiles = new File(FrameworkEnvironment.getBaseDir(), "layers/" + layerName)
                .listFiles(file -> file.isFile() && file.getName().endsWith(packageSuffix));
        if (packageFiles != null) {
            for (File packageFile : packageFiles) {
                // A new temporary directory is created for each archive on every call, so repeated
                // calls unpack again into new directories.
                File unitDir = FileUtils.mkTempDir();
                try {
                    FileUtils.unZipFiles(packageFile, unitDir);
                } catch (IOException e) {
                    throw new ERPException(String.format("解压%s错误", packageFile.getAbsolutePath()), e);
                }
                unitDirs.put(unitDir, false);
            }
        }
        return unitDirs;
    }
}
