package com.alvavex.svenbenny.mibkit.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alvavex.svenbenny.mibkit.events.CompressEvent;

import de.greenrobot.event.EventBus;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompressorTest {

    private final List<CompressEvent> events = new ArrayList<>();

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(CompressEvent e) {
        events.add(e);
    }

    @Test
    public void packedIssueUnpacksToTheSameFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File issue = new File("src/main/issues/demo");
        String mib = new File(app.getFilesDir(), "export.mib").getPath();

        Compressor compressor = new Compressor(app);
        compressor.compress(issue.getPath(), mib);
        while (compressor.isRunning()) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        CompressEvent done = events.get(events.size() - 1);
        assertTrue(events.get(0).isStarted);
        assertTrue(done.isDone && done.result);
        assertEquals(mib, done.mMIBPath);
        assertEquals(done.mNumOfEntries, FileUtils.listFiles(issue, null, true).size());

        Decompressor decompressor = new Decompressor(app);
        decompressor.decompress(mib, null);
        decompressor.release();
        assertTrue(decompressor.executor.awaitTermination(20, TimeUnit.SECONDS));
        File unpacked = new File(mib.substring(0, mib.length() - 4));
        assertEquals(FileUtils.listFiles(issue, null, true).size(), FileUtils.listFiles(unpacked, null, true).size());
        for (File source : FileUtils.listFiles(issue, null, true)) {
            String name = source.getPath().substring(issue.getPath().length());
            assertArrayEquals(name, FileUtils.readFileToByteArray(source),
                    FileUtils.readFileToByteArray(new File(unpacked, name)));
        }
    }
}
