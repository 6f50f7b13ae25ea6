/*
 * Queues archives on a single worker thread and unpacks them one at a time, writing each entry
 * under a target folder resolved when the request is made. pending holds the archive paths queued
 * or in progress, so a repeated request is dropped and isRunning is true while any remain. unpack
 * posts a started event with the entry count, a progress event per entry, and always a done event
 * carrying both paths. It deletes the archive only when asked to and only after everything
 * succeeded.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;

import de.greenrobot.event.EventBus;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks issue archives (zip files) on its own thread, one at a time, and posts a DecompressEvent
 * when an archive starts, after each entry, and when it is done.
 */
public final class Decompressor
{
    private static final String TAG = "Decompressor";

    public final ExecutorService executor;

    /**
     * The archives queued or being unpacked: one asked for again meanwhile is not queued twice.
     */
    private final Set<String> pending = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public Decompressor(Context context)
    {
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Unpacks the archive into destPath, or when destPath is null into the folder beside it that
     * has its name without the extension (issue.mib gives issue). The archive is kept.
     */
    public final void decompress(String mibPath, String destPath)
    {
        decompress(mibPath, destPath, false);
    }

    /**
     * Same as decompress(mibPath, destPath) for a downloaded archive, which is deleted once it is
     * unpacked.
     */
    public final void decompressFile(String mibPath, String destPath)
    {
        decompress(mibPath, destPath, true);
    }

    public final void decompress(final String mibPath, String destPath, final boolean deleteArchive)
    {
        // Cuts the last four characters, sized for a dot and a three-letter extension, so
        // /sd/issue.mib gives /sd/issue. The target is made absolute here, on the caller's thread.
        final String target = new File(destPath != null ? destPath : mibPath.substring(0, mibPath.length() - 4)).getAbsolutePath();
        // add returns false when the path is already pending, so the request returns without
        // queueing. The target of the ignored call is dropped even if it differs.
        if (!pending.add(mibPath))
        {
            return;
        }
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    unpack(mibPath, target, deleteArchive);
                }
                finally
                {
                    // Removed in finally, so a failed unpack does not block a later request for
                    // the same archive.
                    pending.remove(mibPath);
                }
            }
        });
    }

    public final boolean isRunning()
    {
        return !pending.isEmpty();
    }

    /**
     * Takes no more archives; one being unpacked is finished.
     */
    public final void release()
    {
        executor.shutdown();
    }

    private void unpack(String mibPath, String target, boolean deleteArchive)
    {
        // Built first so it is posted on every path. result stays false if any IOException occurs.
        DecompressEvent done = newEvent(mibPath, target);
        done.isDone = true;
        ZipFile zip = null;
        try
        {
            zip = new ZipFile(mibPath);

            DecompressEvent started = newEvent(mibPath, target);
            started.isStarted = true;
            started.mNumOfEntries = zip.size();
            EventBus.getDefault().post(started);

            File folder = new File(target);
            int count = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                File file = new File(folder, entry.getName());
                // Directory entries are created outright. File entries create their parent folders
                // first, since an archive need not list a directory before its files.
                if (entry.isDirectory())
                {
                    file.mkdirs();
                }
                else
                {
                    file.getParentFile().mkdirs();
                    InputStream in = null;
                    OutputStream out = null;
                    try
                    {
                        in = zip.getInputStream(entry);
                        out = new FileOutputStream(file);
                        IOUtils.copy(in, out);
                    }
                    finally
                    {
                        Utils.closeQuietly(in);
                        Utils.closeQuietly(out);
                    }
                }

                DecompressEvent progress = newEvent(mibPath, target);
                progress.mNumOfEntries = zip.size();
                // count includes directory entries, so the last progress value equals zip.size().
                progress.mProgress = ++count;
                EventBus.getDefault().post(progress);
            }

            done.mNumOfEntries = zip.size();
            done.mProgress = count;
            done.result = true;
        }
        catch (IOException e)
        {
            Logger.error(TAG, "Unable to decompress " + mibPath, e);
        }
        finally
        {
            Utils.closeQuietly(zip);
        }

        // The archive is deleted only after success and only after the ZipFile has been closed.
        if (done.result && deleteArchive)
        {
            new File(mibPath).delete();
        }
        EventBus.getDefault().post(done);
    }

    /**
     * Every event carries both the archive path and the resolved target, so listeners can tell
     * archives apart.
     */
    private static DecompressEvent newEvent(String mibPath, String target)
    {
        DecompressEvent event = new DecompressEvent();
        event.mMIBPath = mibPath;
        event.mDecompressPath = target;
        return event;
    }
}
