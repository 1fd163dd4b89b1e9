/*
 * Static file utilities: copy a file to a file through channel transfers, copy a stream to a file
 * in 1 KB chunks, delete a tree, compare paths, and move a file by copying and then deleting.
 * Failures are logged through DownloadLogger and reported as a false return, never thrown.
 * moveFile relies on isSameFile and the File-to-File copyFile.
 */
package com.cyrovik.downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

abstract class DownloadHelper
{

    public static boolean copyFile(File srcFile, File dstFile)
    {
        FileChannel in = null;
        FileChannel out = null;

        try
        {
            in = new FileInputStream(srcFile).getChannel();
            out = new FileOutputStream(dstFile).getChannel();
            // Transfers from position 0, in as many calls as needed, for the source's size as
            // measured at this moment.
            long size = in.size();
            long pos = 0;
            while (pos < size)
            {
                long n = in.transferTo(pos, size - pos, out);
                // A transfer that moves no bytes would otherwise repeat forever, for example if
                // the source shrank after size was read; the exception is caught below and becomes
                // false.
                if (n <= 0)
                    throw new IOException("source ended at " + pos + " of " + size);
                pos += n;
            }
        }
        catch (FileNotFoundException e)
        {
            DownloadLogger.error(MODULE_NAME + ": copyFile: not found " + e.getMessage());
            return false;
        }
        catch (IOException e)
        {
            DownloadLogger.error(MODULE_NAME + ": copyFile: read error " + e.getMessage());
            return false;
        }
        finally
        {
            // Because this return sits in finally, a close failure turns an otherwise finished
            // copy into false.
            try
            {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            catch (IOException e)
            {
                DownloadLogger.error(MODULE_NAME + ": copyFile: close error " + e.getMessage());
                return false;
            }
        }

        return true;
    }

    /**
     * Closes the caller's source stream on every path, so the caller must not read it afterwards.
     */
    public static boolean copyFile(InputStream source, File dstFile)
    {
        DownloadLogger.trace(MODULE_NAME + ": copyFile: write stream to " + dstFile);

        FileOutputStream out = null;

        try
        {
            out = new FileOutputStream(dstFile);
            byte[] buf = new byte[1024];
            int len;

            // The loop ends when read returns -1 at end of stream; a return of 0 also ends it.
            while ((len = source.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
        }
        catch (FileNotFoundException e)
        {
            DownloadLogger.error(MODULE_NAME + ": copyFile: not found " + e.getMessage());
            return false;
        }
        catch (IOException e)
        {
            DownloadLogger.error(MODULE_NAME + ": copyFile: read error " + e.getMessage());
            return false;
        }
        finally
        {
            try
            {
                if (source != null)
                    source.close();
                if (out != null)
                    out.close();
            }
            catch (IOException e)
            {
                DownloadLogger.error(MODULE_NAME + ": copyFile: close error " + e.getMessage());
                return false;
            }
        }

        return true;
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. It stops at the first failure and leaves the rest in place. A plain
     * file is simply deleted. A null from listFiles still leads to the delete attempt.
     */
    public static boolean deleteDirectory(File path)
    {
        if (path.isDirectory())
        {
            final File[] files = path.listFiles();
            if (files != null)
                for (final File file : files)
                    if (!deleteDirectory(file))
                        return false;
        }

        DownloadLogger.trace("Delete " + path);

        return path.delete();
    }

    /**
     * Compares unnormalised absolute path strings, so "/a/./b" and "/a/b" count as different
     * files.
     */
    public static boolean isSameFile(File file1, File file2)
    {
        if (file1 == null || file2 == null)
            return false;
        return file1.getAbsolutePath().equals(file2.getAbsolutePath());
    }

    /**
     * The same-path check comes first because opening the destination for output would truncate
     * the source before it is read. The true result does not depend on whether the source delete
     * succeeded.
     */
    public static boolean moveFile(File srcFile, File dstFile)
    {
        DownloadLogger.trace("Move " + srcFile + " -> " + dstFile);
        if (isSameFile(srcFile, dstFile))
            return true;
        if (copyFile(srcFile, dstFile))
        {
            srcFile.delete();
            return true;
        }
        return false;
    }

    /**
     * Prefixed to every error message from this class.
     */
    private static final String MODULE_NAME = "DownloadHelper";

}
