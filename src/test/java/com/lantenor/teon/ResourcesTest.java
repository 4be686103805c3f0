/*
 * Checks how jhelper.freedPrefabFile fills a folder under the external files directory. It either
 * unpacks the main expansion zip from the obb folder or, when there is none, copies the bundled
 * assets. It reports progress to the engine and a status through a one-slot array. Each test
 * writes its own expansion file through obb() before the call, and lastProgress picks the final
 * freedPrefabFileUnzipInfoCallback line, whose numbers are the total and the running byte count.
 * The tests also check getPrefabFileSize, getPrefabVersion and the one-time SPIR-V copy against
 * the same sources.
 */
package com.lantenor.teon;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortara.jni.jhelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// The game's resources: the expansion (.obb) file or the bundled assets, unpacked for the engine
public class ResourcesTest extends EngineTest {
    // Robolectric has no external storage volume, so no obb folder (getObbDir() is null) until one is
    // added; the added folder outlives the test, so each test starts without an expansion file
    @Override
    protected void beforeLaunch() {
        ShadowEnvironment.addExternalDir("sdcard");
        obbFile().delete();
    }

    private static File obbFile() {
        return new File(RuntimeEnvironment.getApplication().getObbDir(), "main.1.com.lantenor.teon.obb");
    }

    // The main expansion file of obb.version 1: name, text, name, text...; a patch.file entry is stored
    private static void obb(String... namesAndTexts) throws IOException {
        File file = obbFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Arguments are taken two at a time, so an odd count fails on the missing text.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                byte[] data = namesAndTexts[i + 1].getBytes(UTF_8);
                ZipEntry entry = new ZipEntry(namesAndTexts[i]);
                // A STORED entry needs its size and CRC set before putNextEntry, because
                // ZipOutputStream writes them into the local header instead of computing them as
                // it does for DEFLATED entries.
                if (entry.getName().equals("patch.file")) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(data.length);
                    entry.setCrc(crc.getValue());
                }
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
    }

    private File external(String path) {
        return new File(activity.getExternalFilesDir(null), path);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), UTF_8);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(UTF_8));
    }

    private static String lastProgress() {
        List<String> engine = logs("teon");
        // Keeps only the progress callbacks; get(size - 1) throws if no progress line was logged
        // at all.
        engine.removeIf(m -> !m.startsWith("freedPrefabFileUnzipInfoCallback"));
        return engine.get(engine.size() - 1);
    }

    @Test
    public void obbIsUnpackedKeepingOnlyTheIniFiles() throws IOException {
        // These files are already present: the two ini files must survive the unpack, while the
        // other file and folder are removed.
        write(external("teonRes/teon.ini"), "ini");
        write(external("teonRes/teon.ini.bak"), "bak");
        write(external("teonRes/old.txt"), "old");
        write(external("teonRes/olddir/inner.txt"), "old");
        // The texts have 5 and 6 bytes, which make the total of 11 seen in the progress lines.
        obb("a.txt", "alpha", "sub/b.txt", "bravo!");
        int[] status = {-1};
        assertTrue(jhelper.freedPrefabFile(activity, "teonRes", status));
        // Status 2 means the folder was filled, and the refusal cases below leave 0.
        assertEquals(2, status[0]);
        assertEquals("alpha", read(external("teonRes/a.txt")));
        assertEquals("bravo!", read(external("teonRes/sub/b.txt")));
        assertEquals("ini", read(external("teonRes/teon.ini")));
        assertEquals("bak", read(external("teonRes/teon.ini.bak")));
        assertFalse(external("teonRes/old.txt").exists() || external("teonRes/olddir").exists());
        // Progress runs 0, then 5 after a.txt, then 11 after sub/b.txt.
        assertEngine("freedPrefabFileUnzipInfoCallback 11 0");
        assertEngine("freedPrefabFileUnzipInfoCallback 11 5");
        assertEquals("freedPrefabFileUnzipInfoCallback 11 11", lastProgress());
        assertEquals(2, jhelper.getPrefabVersion(activity));
    }

    @Test
    public void obbEntryOutsideTheFolderIsRefused() throws IOException {
        external("teonRes").mkdirs();
        // An entry whose name climbs out of the target folder makes the whole call fail with
        // status 0, and nothing is written next to the folder.
        obb("../evil.txt", "evil");
        int[] status = {-1};
        assertFalse(jhelper.freedPrefabFile(activity, "teonRes", status));
        assertEquals(0, status[0]);
        assertFalse(external("evil.txt").exists());
    }

    @Test
    public void withoutObbTheAssetsAreCopied() throws IOException {
        assertFalse(external("teonRes").exists()); // a fresh install
        int[] status = {-1};
        assertTrue(jhelper.freedPrefabFile(activity, "teonRes", status));
        assertEquals(2, status[0]);
        // The bundled assets hold 12 and 13 bytes of text, hence the total of 25.
        assertEquals("alpha asset\n", read(external("teonRes/a.txt")));
        assertEquals("bravo asset!\n", read(external("teonRes/sub/b.txt")));
        assertEquals("freedPrefabFileUnzipInfoCallback 25 25", lastProgress());
        assertEquals(2, jhelper.getPrefabVersion(activity));

        // The same call for another folder name fails with status 0, even though that folder
        // exists.
        external("noRes").mkdirs();
        assertFalse(jhelper.freedPrefabFile(activity, "noRes", status));
        assertEquals(0, status[0]);
    }

    @Test
    public void prefabFileSizeComesFromTheObbOrTheAsset() throws IOException {
        // With no obb the size comes from the asset, 23 here. An obb gives the sum of its entries,
        // 5 + 6 = 11, unless it holds patch.file, whose own 5 bytes are then the answer instead of
        // the 10 in total.
        assertEquals(23, jhelper.getPrefabFileSize(activity));
        obb("a.txt", "alpha", "sub/b.txt", "bravo!");
        assertEquals(11, jhelper.getPrefabFileSize(activity));
        obb("a.txt", "alpha", "patch.file", "patch");
        assertEquals(5, jhelper.getPrefabFileSize(activity));
    }

    @Test
    public void spvFilesAreCopiedOnce() throws IOException {
        // The first call copies the shader and returns true, and a second call returns false.
        assertTrue(jhelper.freedVulkanSpvFiles());
        assertEquals("SPIRV-test\n", read(external("spv/shader.spv")));
        assertFalse(jhelper.freedVulkanSpvFiles());
    }
}
