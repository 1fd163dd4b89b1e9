/*
 * Mutable record for one file entry: an action, expected size, digest algorithm and value, file
 * name and an install flag. toString joins these fields with single spaces.
 */
package com.cyrovik.downloader.data;

public class DownloadFile
{

    @Override
    public String toString()
    {
        return action + " " + size + " " + digestAlgorithm + " " + digest + " " + fileName + " " + install;
    }

    public Action  action;
    public long    size;
    public DigestAlgorithm digestAlgorithm;
    public String  digest;
    public String  fileName;
    public boolean install;

    public enum DigestAlgorithm { MD5, SHA256 }
    public enum Action {
        ALWAYS_DOWNLOAD,
        DOWNLOAD_IF_PRESENT,
        DELETE_BY_NAME
    }

}
