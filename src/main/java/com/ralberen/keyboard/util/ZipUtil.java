package com.ralberen.keyboard.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import android.os.Environment;

/** Zips files and folders (backups, scene exports) and unpacks them again. */
public class ZipUtil {

    private static final int BUFFER = 8192;

    /** Zips the files and folders (a folder with its contents under its own name). */
    public static boolean zipFiles(Collection<File> files, File zipFile) {
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            for (File file : files) {
                if (file.exists()) {
                    addEntry(out, file, file.getName());
                }
            }
            return true;
        } catch (IOException e) {
            zipFile.delete();
            return false;
        }
    }

    /** The same, with one export at a time: exports holding the same lock wait for each other. */
    public static boolean zipFiles(Collection<File> files, File zipFile, Object exportLock) {
        synchronized (exportLock) {
            return zipFiles(files, zipFile);
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /** Unpacks the whole zip into the folder ("" or null: the zip's own folder). */
    public static boolean unzipFile(File zipFile, String destDir) {
        String dest = destDir == null || destDir.isEmpty() ? zipFile.getParent() : destDir;
        return extractZip(zipFile, null, dest);
    }

    /**
     * Unpacks the entries under the top folder {@code folder} (all entries when null) into destDir,
     * keeping their paths. Entries that would land outside destDir are refused.
     */
    public static boolean extractZip(File zipFile, String folder, String destDir) {
        if (zipFile == null || !zipFile.exists() || destDir == null) {
            return false;
        }
        File dest = new File(destDir);
        try (ZipFile zip = new ZipFile(zipFile)) {
            String destPath = dest.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (folder != null && !(name.equals(folder) || name.startsWith(folder + "/"))) {
                    continue;
                }
                File target = new File(dest, name);
                if (!(target.getCanonicalPath() + (entry.isDirectory() ? File.separator : "")).startsWith(destPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    return false;
                }
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                    copy(in, out);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Whether a folder may be emptied: not the storage root, a top folder or a system folder. */
    public static boolean isSafeToDelete(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        String normal = file.getAbsolutePath();
        if (normal.equals("/") || normal.startsWith("/system") || normal.startsWith("/proc")
                || normal.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            return false;
        }
        // At least two levels below the root (e.g. not /sdcard itself).
        int depth = 0;
        for (File f = file.getParentFile(); f != null; f = f.getParentFile()) {
            depth++;
        }
        return depth >= 2;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
