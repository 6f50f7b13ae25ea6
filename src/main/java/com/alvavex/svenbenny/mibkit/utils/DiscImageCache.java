/*
 * Adds an age limit to the image loader's size-limited disc cache. get deletes the cached file for
 * a key when it is older than maxAge, then lets the base cache answer. The class keeps its own
 * reference to the file name generator so it can compute the same file name the base cache uses.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.File;

/**
 * The image loader's disc cache: at most maxSize bytes of images in cacheDir, the least recently
 * used going first, and an image not used for maxAge milliseconds is fetched again.
 */
public final class DiscImageCache extends TotalSizeLimitedDiscCache
{
    private final FileNameGenerator fileNameGenerator;
    private final long maxAge;

    public DiscImageCache(Context context, File cacheDir, int maxSize, long maxAge)
    {
        this(cacheDir, new HashCodeFileNameGenerator(), maxSize, maxAge);
    }

    private DiscImageCache(File cacheDir, FileNameGenerator fileNameGenerator, int maxSize, long maxAge)
    {
        super(cacheDir, fileNameGenerator, maxSize);
        this.fileNameGenerator = fileNameGenerator;
        this.maxAge = maxAge;
    }

    @Override
    public File get(String key)
    {
        // The cache stamps a file's last-modified time each time it is used.
        File file = new File(cacheDir, fileNameGenerator.generate(key));
        // Age is the current time minus the last-modified time. With a maxAge of 3600000, a file
        // modified two hours ago is 7200000 ms old, so it is deleted and has to be fetched again.
        if (file.exists() && System.currentTimeMillis() - file.lastModified() > maxAge)
        {
            file.delete();
        }
        return super.get(key);
    }
}
