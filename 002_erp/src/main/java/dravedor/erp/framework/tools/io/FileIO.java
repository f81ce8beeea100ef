/*
 * Path-based file helpers that report failure as false or null instead of throwing IOException;
 * text is read and written as UTF-8.
 */
package dravedor.erp.framework.tools.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * 按路径操作文件，出错时返回false或null而不抛出异常
 */
public class FileIO {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean rename(String fromPath, String toPath) {
        File to = new File(toPath);
        // Missing parent directories of the target are created first, since renameTo fails without
        // them; the rename result is returned unchanged.
        to.getAbsoluteFile().getParentFile().mkdirs();
        return new File(fromPath).renameTo(to);
    }

    public static String load(String path) {
        try {
            return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean save(String path, String content) {
        try {
            // commons-io creates missing parent folders and replaces any existing content.
            FileUtils.writeStringToFile(new File(path), content, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** 删除目录及其全部内容 */
    public static boolean xDeleteFolder(String path) {
        try {
            // A path that does not exist still returns true, because commons-io treats it as
            // nothing to delete.
            FileUtils.deleteDirectory(new File(path));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
