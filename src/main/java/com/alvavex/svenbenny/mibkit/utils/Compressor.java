/*
 * Queues compress requests on a single worker thread, so folders are packed one after another in
 * the order they were asked for. pending counts the requests queued or running, and isRunning
 * reads it from any thread. pack walks every file under the folder and writes one zip entry per
 * file, named by its path relative to the folder. It posts a started event, one progress event per
 * file, and always a final done event whose result is true only if every step succeeded.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;

import com.alvavex.svenbenny.mibkit.events.CompressEvent;

import de.greenrobot.event.EventBus;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs an issue folder into an archive (a zip file, the format Decompressor unpacks) on its own
 * thread, and posts a CompressEvent when it starts, after each file, and when it is done.
 */
public final class Compressor
{
    private static final String TAG = "Compressor";

    private final ExecutorService executor;

    /**
     * Incremented before queueing and decremented in finally, so isRunning stays true until the
     * task ends, even if pack throws.
     */
    private final AtomicInteger pending = new AtomicInteger();

    public Compressor(Context context)
    {
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Packs every file under folderPath, named by its path inside the folder, into mibPath.
     */
    public final void compress(final String folderPath, final String mibPath)
    {
        pending.incrementAndGet();
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    pack(folderPath, mibPath);
                }
                finally
                {
                    pending.decrementAndGet();
                }
            }
        });
    }

    public final boolean isRunning()
    {
        return pending.get() > 0;
    }

    /**
     * Takes no more folders; one being packed is finished.
     */
    public final void release()
    {
        executor.shutdown();
    }

    private void pack(String folderPath, String mibPath)
    {
        // The done event is made up front so it is posted on every path. After an IOException,
        // result keeps its default of false and no counts are set.
        CompressEvent done = new CompressEvent();
        done.isDone = true;
        done.mMIBPath = mibPath;
        ZipOutputStream zip = null;
        try
        {
            File folder = new File(folderPath);
            // listFiles with null extensions and recursion on returns every file in all
            // subfolders, so empty directories get no entry.
            ArrayList<File> files = new ArrayList<File>(FileUtils.listFiles(folder, null, true));
            zip = new ZipOutputStream(new FileOutputStream(mibPath));

            CompressEvent started = new CompressEvent();
            started.isStarted = true;
            started.mNumOfEntries = files.size();
            started.mMIBPath = mibPath;
            EventBus.getDefault().post(started);

            String base = folder.getAbsolutePath() + File.separator;
            for (int i = 0; i < files.size(); i++)
            {
                File file = files.get(i);
                // The folder path plus a separator is cut off and separators become slashes. For
                // example, folder /a/b and file /a/b/img/x.png give the entry img/x.png.
                zip.putNextEntry(new ZipEntry(file.getAbsolutePath().substring(base.length()).replace(File.separatorChar, '/')));
                InputStream in = null;
                try
                {
                    in = new FileInputStream(file);
                    IOUtils.copy(in, zip);
                }
                finally
                {
                    // Each input stream is closed before the next file, so earlier files are not
                    // left open.
                    Utils.closeQuietly(in);
                }
                zip.closeEntry();

                CompressEvent progress = new CompressEvent();
                progress.mNumOfEntries = files.size();
                progress.mProgress = i + 1;
                progress.mMIBPath = mibPath;
                EventBus.getDefault().post(progress);
            }
            // finish writes the remaining zip data, including its central directory, and the
            // stream itself is closed in finally.
            zip.finish();

            done.mNumOfEntries = files.size();
            done.mProgress = files.size();
            done.result = true;
        }
        catch (IOException e)
        {
            Logger.error(TAG, "Unable to compress " + folderPath, e);
        }
        finally
        {
            Utils.closeQuietly(zip);
        }

        // Posted after the stream is closed, so a listener that opens the archive on done finds it
        // complete.
        EventBus.getDefault().post(done);
    }
}
