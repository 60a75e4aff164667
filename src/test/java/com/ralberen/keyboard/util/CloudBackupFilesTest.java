/*
 * Round-trips a dictionary file through CryptoUtils and ZipUtil in a JUnit temporary folder,
 * without the Android runtime, and checks that a zip entry pointing outside the target folder is
 * refused with nothing written there.
 */
package com.ralberen.keyboard.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The cloud backup encrypts the dictionary files, zips them, and on restore unzips and decrypts. */
public class CloudBackupFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void backupFilesComeBackUnchanged() throws Exception {
        File dir = tmp.newFolder("sd");
        File data = new File(dir, "userdata.dat");
        // Mixed Chinese, ASCII and digits, so any change in bytes shows.
        byte[] content = "词库 user words 123".getBytes("UTF-8");
        Files.write(data.toPath(), content);

        File encrypted = new File(dir, "userdataencrypted.dat");
        assertTrue(CryptoUtils.encryptFile(data, encrypted, "1700000000000".getBytes()));
        // The encrypted file must differ from the input; an unchanged copy would fail here.
        assertFalse(Arrays.equals(content, Files.readAllBytes(encrypted.toPath())));
        File zip = new File(dir, "userdataencrypted.zip");
        // True when the zip was written.
        assertTrue(ZipUtil.zipFiles(Arrays.asList(encrypted), zip));

        // Restore: the zip is unpacked next to itself ("") and the file decrypted with the key
        // kept in it.
        encrypted.delete();
        // After the delete, the encrypted file can only come back from the zip.
        assertTrue(ZipUtil.unzipFile(zip, ""));
        File restored = new File(dir, "restored.dat");
        // decryptFile takes no key argument.
        assertTrue(CryptoUtils.decryptFile(encrypted, restored));
        assertArrayEquals(content, Files.readAllBytes(restored.toPath()));
    }

    @Test
    public void entriesOutsideTheTargetAreRefused() throws Exception {
        File zip = tmp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry resolves to dest/../outside.txt, that is outside.txt in the temporary
            // root, which is the file checked below.
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write(1);
            out.closeEntry();
        }
        File dest = tmp.newFolder("dest");
        // Extraction must report failure for this entry.
        assertFalse(ZipUtil.extractZip(zip, null, dest.getPath()));
        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
        // A plain zip is not a file decryptFile accepts, so it returns false.
        assertFalse(CryptoUtils.decryptFile(zip, new File(dest, "x")));
    }
}
