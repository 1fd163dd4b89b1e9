/*
 * Computes lowercase hex digests of files or text. Each public method picks a standard algorithm
 * name and opens a stream. All of them pass that stream to the private stream overload, which does
 * the hashing. An unsupported algorithm yields null. File read errors reach the caller, while the
 * text method turns any failure into null.
 */
package com.cyrovik.downloader.util;

import com.cyrovik.downloader.data.DownloadFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class Digest {
    /**
     * Maps each enum constant to the name that MessageDigest.getInstance expects.
     */
    private static final Map<DownloadFile.DigestAlgorithm, String> DIGEST_ALGORITHM_STRING_MAP = new EnumMap<>(
            DownloadFile.DigestAlgorithm.class);

    static {
        DIGEST_ALGORITHM_STRING_MAP.put(DownloadFile.DigestAlgorithm.MD5, "MD5");
        DIGEST_ALGORITHM_STRING_MAP.put(DownloadFile.DigestAlgorithm.SHA256, "SHA-256");
    }

    public static String calculateHash(File fileDescriptor, DownloadFile.DigestAlgorithm algorithm) throws IOException {
        // For example, SHA256 is looked up as "SHA-256" before the file is hashed.
        return calculateHash(fileDescriptor, DIGEST_ALGORITHM_STRING_MAP.get(algorithm));
    }

    public static String hashMD5File(File fileDescriptor) throws IOException {
        if (fileDescriptor == null) {
            return null;
        }
        return calculateHash(fileDescriptor, "MD5");
    }

    /**
     * Hashes the string's bytes in the platform default charset, so the result follows that
     * charset; a null string gives null.
     */
    public static String hashMD5Text(String str) {
        if (str != null) {
            try (InputStream byteArrayInputStream = new ByteArrayInputStream(str.getBytes())) {
                return calculateHash(byteArrayInputStream, "MD5");
            } catch (IOException | NoSuchAlgorithmException ignored) {
                // MD5 algorithm is always available
            }
        }
        return null;
    }

    private static String calculateHash(File fileDescriptor, String digestAlgorithm) throws IOException {
        // Try-with-resources closes the file even when hashing throws; a missing file surfaces as
        // an IOException.
        try (InputStream inputStream = new FileInputStream(fileDescriptor)) {
            return calculateHash(inputStream, digestAlgorithm);
        } catch (NoSuchAlgorithmException ignored) {
            // Unsupported algorithm yields no hash
        }
        return null;
    }

    private static String calculateHash(InputStream inputStream, String digestAlgorithm)
            throws IOException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm);

        byte[] buffer = new byte[8192];
        int amountRead;
        while ((amountRead = inputStream.read(buffer)) != -1) {
            // Only amountRead bytes are fed in, since a chunk may be partial; for example, a
            // 10000-byte file reads as 8192 bytes, then 1808 bytes.
            messageDigest.update(buffer, 0, amountRead);
        }

        byte[] hash = messageDigest.digest();

        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : hash) {
            // %02x prints each byte as two unsigned hex digits, so -1 becomes "ff"; MD5 yields 32
            // characters and SHA-256 yields 64.
            stringBuilder.append(String.format("%02x", b));
        }

        return stringBuilder.toString();
    }
}
