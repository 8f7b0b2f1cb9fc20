/*
 * Unpacks a gzip-compressed tar file into a directory. Entries are read in order from one stream,
 * and each regular file is written under its entry name relative to the output directory.
 */
package com.evvania.message.notifier.utiil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.IOUtils;

public class ExtractUtils {
    public static final String TAR_EXT = ".tar.gz";

    public static void extract(final File inputFile, final File outputPath) throws IOException {
        try (TarArchiveInputStream tarArchiveInputStream = new TarArchiveInputStream(
                new GzipCompressorInputStream(new BufferedInputStream(new FileInputStream(inputFile))))) {
            TarArchiveEntry entry;
            while ((entry = tarArchiveInputStream.getNextTarEntry()) != null) {
                File file = new File(outputPath, entry.getName());
                // Skip entries that would be written outside the output directory
                if (!file.getCanonicalPath().startsWith(outputPath.getCanonicalPath() + File.separator)) {
                    continue;
                }
                file.getParentFile().mkdirs();

                // Only regular-file entries get content. IOUtils.copy reads the current entry up
                // to its end. For other entry types, only their parent directories are created.
                if (entry.isFile()) {
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        IOUtils.copy(tarArchiveInputStream, fos);
                    }
                }
            }
        }
    }
}
