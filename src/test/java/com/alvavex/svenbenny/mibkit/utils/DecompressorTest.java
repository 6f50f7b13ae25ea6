/*
 * Drives Decompressor over the bundled demo archive and a damaged copy of it, collecting the
 * DecompressEvents it posts to the default EventBus. Each test copies the asset into the files
 * directory, starts decompression, then shuts the executor down, waits for it and idles the main
 * looper so that the main-thread events are delivered before the assertions. The checks cover the
 * order and count of events, where the files end up, that the unpacked files match the sample
 * sources byte for byte, and when the archive is deleted or kept.
 */
package com.alvavex.svenbenny.mibkit.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;

import de.greenrobot.event.EventBus;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DecompressorTest {

    /**
     * Asset path of the demo archive, reused unchanged as the path under the files directory.
     */
    private static final String DEMO = "demo/demo_1024_768_160.mib";

    /**
     * Events in the order the main looper delivered them.
     */
    private final List<DecompressEvent> events = new ArrayList<>();
    private Application app;

    @Before
    public void register() {
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * onEventMainThread handlers run on the main looper, so nothing arrives here until that looper
     * is idled.
     */
    public void onEventMainThread(DecompressEvent e) {
        events.add(e);
    }

    /** As ReaderActivity.copyAssetToFiles: the asset keeps its relative path under files. */
    private File copyDemo() throws Exception {
        File out = new File(app.getFilesDir(), DEMO);
        // The asset path has a "demo" folder, which must exist before the output stream can open.
        FileUtils.forceMkdir(out.getParentFile());
        try (InputStream in = app.getAssets().open(DEMO); OutputStream os = new FileOutputStream(out)) {
            IOUtils.copy(in, os);
        }
        return out;
    }

    /**
     * release must come first: awaitTermination waits up to 20 seconds for queued work to end.
     * Idling only after that flushes every event the worker posted to the main thread.
     */
    private void runToEnd(Decompressor decompressor) throws Exception {
        decompressor.release();
        assertTrue(decompressor.executor.awaitTermination(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void demoArchiveUnpacksIntoTheFolderTheReaderOpens() throws Exception {
        String content = copyDemo().getPath();
        Decompressor decompressor = new Decompressor(app);
        // The second argument is null, so no destination is given and the folder is derived from
        // the archive path.
        decompressor.decompress(content, null);
        runToEnd(decompressor);

        // ReaderActivity.loadDemoIssue: the folder is the archive path without ".mib"
        File extractDir = new File(content.substring(0, content.length() - 4));
        DecompressEvent first = events.get(0);
        DecompressEvent done = events.get(events.size() - 1);
        assertTrue(first.isStarted);
        // Events are one start, one per entry and one done, so the last progress equals the entry
        // count and the list holds entries + 2 events.
        assertEquals(first.mNumOfEntries, done.mProgress);
        assertEquals(first.mNumOfEntries, events.size() - 2);
        assertTrue(done.isDone && done.result);
        assertEquals(extractDir.getAbsolutePath(), done.mDecompressPath);
        assertEquals(content, done.mMIBPath);
        assertTrue(new File(extractDir, "issue.xml").exists());
        // Through decompress the archive stays in place after unpacking.
        assertTrue(new File(content).exists());

        // the shipped archive holds the sample's sources as they are (src/main/issues/make-demo.sh)
        File sources = new File("src/main/issues/demo");
        for (File source : FileUtils.listFiles(sources, null, true)) {
            // The relative name keeps its leading separator, which new File(extractDir, name)
            // accepts.
            String name = source.getPath().substring(sources.getPath().length());
            assertArrayEquals(name, FileUtils.readFileToByteArray(source),
                    FileUtils.readFileToByteArray(new File(extractDir, name)));
        }
    }

    @Test
    public void damagedArchiveEndsInFailureAndNoFolder() throws Exception {
        File archive = copyDemo();
        byte[] bytes = FileUtils.readFileToByteArray(archive);
        File damaged = new File(app.getFilesDir(), "42.mib");
        // Keeping only the first half of the bytes makes a truncated archive under a new name.
        FileUtils.writeByteArrayToFile(damaged, java.util.Arrays.copyOf(bytes, bytes.length / 2));

        Decompressor decompressor = new Decompressor(app);
        // decompressFile is the entry point that downloaded issues take.
        decompressor.decompressFile(damaged.getPath(), null);
        runToEnd(decompressor);

        // A failed unpack posts a single done event with result false and no start event.
        assertEquals(1, events.size());
        assertTrue(events.get(0).isDone);
        assertFalse(events.get(0).result);
        // No folder named after the archive, without its extension, is left behind.
        assertFalse(new File(app.getFilesDir(), "42").exists());
        // a download that failed to unpack is kept
        assertTrue(damaged.exists());
    }

    @Test
    public void downloadedArchiveIsDeletedOnceUnpacked() throws Exception {
        File archive = copyDemo();
        // An explicit destination is passed, so the contents land there instead of beside the
        // archive.
        File dest = new File(app.getFilesDir(), "issues/7");
        Decompressor decompressor = new Decompressor(app);
        decompressor.decompressFile(archive.getPath(), dest.getPath());
        runToEnd(decompressor);

        assertTrue(events.get(events.size() - 1).result);
        assertTrue(new File(dest, "verticals/cover/vertical.xml").exists());
        // After a successful decompressFile the archive file no longer exists.
        assertFalse(archive.exists());
    }
}
