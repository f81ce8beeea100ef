/*
 * Extends commons-io FileUtils, so its static methods are reachable through this class, and adds a
 * configurable root for scratch folders, dom4j XML reading and writing that wraps failures in
 * ERPException, and zip extraction. tempDirectory is one static value shared by all callers;
 * setTempDirectory changes where later mkTempDir calls create folders.
 */
package dravedor.erp.framework.util;

import dravedor.erp.framework.exception.ERPException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 文件工具类，在commons-io的基础上增加工作临时目录和XML文档的读写
 */
public class FileUtils extends org.apache.commons.io.FileUtils {

    /** 工作临时目录，未设置时为系统临时目录 */
    private static File tempDirectory;

    public static void setTempDirectory(File dir) {
        tempDirectory = dir;
    }

    /**
     * 在工作临时目录下创建一个新的目录
     */
    public static File mkTempDir() {
        // Falls back to java.io.tmpdir while no directory is set; a random UUID name keeps
        // concurrent callers from sharing a folder.
        File root = tempDirectory != null ? tempDirectory : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(root, UUID.randomUUID().toString());
        dir.mkdirs();
        return dir;
    }

    public static Document readFileToDocument(File file) {
        try {
            return new SAXReader().read(file);
        } catch (DocumentException e) {
            throw new ERPException(String.format("读取XML文件错误：%s", file.getAbsolutePath()), e);
        }
    }

    public static void writeDocumentToFile(File file, Document document) {
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        // Parents are created before the stream opens, because FileOutputStream fails on a missing
        // folder.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            XMLWriter writer = new XMLWriter(out, format);
            // Output is pretty-printed with UTF-8 declared; flush pushes XMLWriter's buffer out
            // before try-with-resources closes the stream.
            writer.write(document);
            writer.flush();
        } catch (IOException e) {
            throw new ERPException(String.format("写入XML文件错误：%s", file.getAbsolutePath()), e);
        }
    }

    /**
     * 解压zip文件到目标目录
     */
    public static void unZipFiles(File zipFile, File destDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(openInputStream(zipFile))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // copyToFile reads only up to the end of the current entry and leaves the zip
                    // stream open, so the loop can go on to the next entry; it also creates parent
                    // folders for files listed before their directory entry.
                    copyToFile(in, file);
                }
            }
        }
    }
}
