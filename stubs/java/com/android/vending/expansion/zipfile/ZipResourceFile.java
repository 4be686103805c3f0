// Stand-in for the APK Expansion Zip Library's ZipResourceFile (not served as a jar here): the
// entries of the .obb zips, read from their central directories; getAssetFileDescriptor gives a
// stored (uncompressed) entry's bytes in place, and null for a missing or compressed one.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ZipResourceFile {
    private final List<ZipEntryRO> entries = new ArrayList<>();

    ZipResourceFile(List<File> files) throws IOException {
        for (File file : files)
            readEntries(file);
    }

    private void readEntries(File file) throws IOException {
        try (RandomAccessFile zip = new RandomAccessFile(file, "r")) {
            // the end-of-central-directory record is the last 22 bytes when the zip has no comment
            byte[] end = new byte[22];
            zip.seek(zip.length() - 22);
            zip.readFully(end);
            // Only a zip without an archive comment is read here; the library searches the file's
            // tail for this record.
            if (le(end, 0, 4) != 0x06054b50L)
                throw new IOException("not a zip without comment: " + file);
            int count = (int) le(end, 10, 2);
            long position = le(end, 16, 4);
            byte[] header = new byte[46];
            byte[] local = new byte[30];
            for (int i = 0; i < count; i++) {
                zip.seek(position);
                zip.readFully(header);
                int nameLength = (int) le(header, 28, 2);
                byte[] name = new byte[nameLength];
                zip.readFully(name);
                long localOffset = le(header, 42, 4);
                zip.seek(localOffset);
                zip.readFully(local);
                long dataOffset = localOffset + 30 + le(local, 26, 2) + le(local, 28, 2);
                entries.add(new ZipEntryRO(file.getPath(), new String(name, StandardCharsets.UTF_8), (int) le(header, 10, 2), dataOffset, le(header, 20, 4)));
                position += 46 + nameLength + le(header, 30, 2) + le(header, 32, 2);
            }
        }
    }

    private static long le(byte[] bytes, int offset, int count) {
        long value = 0;
        for (int i = count - 1; i >= 0; i--)
            value = (value << 8) | (bytes[offset + i] & 0xff);
        return value;
    }

    public ZipEntryRO[] getAllEntries() {
        return entries.toArray(new ZipEntryRO[0]);
    }

    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException {
        for (ZipEntryRO entry : entries) {
            // When main and patch files both hold a path, the main entry, listed first, wins here,
            // while the library's ZipResourceFile keeps the patch file's entry.
            if (entry.fileName.equals(assetPath) && entry.method == 0) {
                ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(entry.zipFileName), ParcelFileDescriptor.MODE_READ_ONLY);
                return new AssetFileDescriptor(fd, entry.offset, entry.length);
            }
        }
        return null;
    }

    public static final class ZipEntryRO {
        private final String zipFileName;
        final String fileName;
        final int method;
        final long offset;
        final long length;

        ZipEntryRO(String zipFileName, String fileName, int method, long offset, long length) {
            this.zipFileName = zipFileName;
            this.fileName = fileName;
            this.method = method;
            this.offset = offset;
            this.length = length;
        }

        public String getZipFileName() {
            return zipFileName;
        }
    }
}
