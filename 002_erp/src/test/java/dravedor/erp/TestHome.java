package dravedor.erp;

import dravedor.erp.framework.core.ObjectContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;

/**
 * Test homes: a copy of the shipped home/ in a temp directory, plus helpers to write files,
 * compile Java sources with javax.tools and zip unit directories.
 */
public class TestHome {

    /** Copies home/ to a new temp directory, points g3.dir at it and empties the container. */
    public static File create() throws IOException {
        File home = Files.createTempDirectory("dravedor-home").toFile();
        FileUtils.copyDirectory(new File(System.getProperty("user.dir"), "../home"), home);
        System.setProperty("g3.dir", home.getAbsolutePath());
        ObjectContainer.clear(ObjectContainer.class.getName());
        return home;
    }

    public static File write(File file, String content) throws IOException {
        FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
        return file;
    }

    /**
     * Compiles "ClassName", "source" pairs into outputDir against the test class path plus extra
     * class path entries.
     */
    public static void compile(File outputDir, List<File> classPath, String... namesAndSources) throws IOException {
        File sourceDir = Files.createTempDirectory("dravedor-src").toFile();
        List<String> args = new ArrayList<String>();
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        for (File entry : classPath) {
            cp.append(File.pathSeparator).append(entry.getAbsolutePath());
        }
        outputDir.mkdirs();
        args.add("-d");
        args.add(outputDir.getAbsolutePath());
        args.add("-cp");
        args.add(cp.toString());
        for (int i = 0; i < namesAndSources.length; i += 2) {
            args.add(write(new File(sourceDir, namesAndSources[i].replace('.', '/') + ".java"), namesAndSources[i + 1]).getAbsolutePath());
        }
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler.run(null, null, null, args.toArray(new String[args.size()])) != 0) {
            throw new IllegalStateException("compile failed");
        }
    }

    /** Zips the content of dir (jars, .app, .plugin and .app.ext packages). */
    public static File zip(File dir, File zipFile) throws IOException {
        zipFile.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : FileUtils.listFiles(dir, null, true)) {
                out.putNextEntry(new ZipEntry(dir.toURI().relativize(file.toURI()).getPath()));
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        }
        return zipFile;
    }
}
