/*
 * Builds a gzip-compressed tar in a temporary folder, with one entry inside and two whose names
 * start with ../. It then unpacks the tar with ExtractUtils.extract into an out folder and checks
 * that only the inside entry was written.
 */
package com.evvania.message.notifier.utiil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unpacksTheArchiveAndSkipsEntriesThatClimbOut() throws Exception {
        File archive = tmp.newFile("release" + ExtractUtils.TAR_EXT);
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(
                new GzipCompressorOutputStream(new FileOutputStream(archive)))) {
            for (String name : new String[] { "lib/inside.txt", "../outside.txt", "../out2/beside.txt" }) {
                TarArchiveEntry entry = new TarArchiveEntry(name);
                // The size has to be set before putArchiveEntry and must match the two bytes
                // written, or closeArchiveEntry fails.
                entry.setSize(2);
                tar.putArchiveEntry(entry);
                tar.write("ok".getBytes());
                tar.closeArchiveEntry();
            }
        }
        ExtractUtils.extract(archive, tmp.newFolder("out"));
        assertEquals("ok", Files.readString(tmp.getRoot().toPath().resolve("out/lib/inside.txt")));
        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
        // Checks that no folder is made for an entry that climbs out, not only that its file is
        // missing.
        assertFalse(new File(tmp.getRoot(), "out2").exists());
    }
}
