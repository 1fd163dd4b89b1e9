package scan;

import app.manifest.PackageRecord;
import scan.rules.Rule;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Digests of streams and files, and the matching of one rule value against an app.
 */
public final class HashUtils {

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Lower-hex digests of the stream, keyed by algorithm name ("MD5", "SHA-256"). The stream is
     * not closed.
     */
    public static HashMap<String, String> computeDigests(String[] algorithms, InputStream in) throws IOException, NoSuchAlgorithmException {
        MessageDigest[] digests = new MessageDigest[algorithms.length];
        for (int i = 0; i < algorithms.length; i++) digests[i] = MessageDigest.getInstance(algorithms[i]);
        byte[] buffer = new byte[65536];
        int read;
        while ((read = in.read(buffer)) > 0)
            for (MessageDigest digest : digests) digest.update(buffer, 0, read);
        HashMap<String, String> result = new HashMap<>();
        for (int i = 0; i < algorithms.length; i++) result.put(algorithms[i], toHex(digests[i].digest()));
        return result;
    }

    /**
     * The same for a file; an unreadable file gives an empty map.
     */
    public static HashMap<String, String> computeFileDigests(String[] algorithms, File file) {
        try (InputStream in = new FileInputStream(file)) {
            return computeDigests(algorithms, in);
        } catch (IOException | NoSuchAlgorithmException e) {
            return new HashMap<>();
        }
    }

    public static void addOnlineHash(HashMap<String, HashSet<OnlineHash>> map, String key, OnlineHash hash) {
        map.computeIfAbsent(key, k -> new HashSet<>()).add(hash);
    }

    /**
     * Whether one rule value matches the app. The method names what is compared (package_name,
     * installer, md5, sha256), the modifier how: contains, startswith, endswith, regex, else equal
     * ignoring case. A value "$name" stands for the rule's string of that name, and
     * "BuildConfig.APPLICATION_ID" in a value for this app's package (selfPkg).
     */
    public static boolean matchesValue(Rule.ValueMatcher matcher, LinkedHashMap<String, String> strings, PackageRecord record, String selfPkg) {
        String value = matcher.getValue();
        if (strings != null && value.startsWith("$") && strings.containsKey(value.substring(1)))
            value = strings.get(value.substring(1));
        value = value.replace("BuildConfig.APPLICATION_ID", selfPkg);
        String subject;
        switch (matcher.getMethod()) {
            case "package_name": subject = record.getPackageName(); break;
            case "installer": subject = record.getInstallerPackage(); break;
            case "md5": subject = record.getMd5(); break;
            case "sha256": subject = record.getSha256(); break;
            default: return false;
        }
        if (subject == null) return false;
        switch (matcher.getModifier()) {
            case "contains": return subject.contains(value);
            case "startswith": return subject.startsWith(value);
            case "endswith": return subject.endsWith(value);
            case "regex": return subject.matches(value);
            default: return subject.equalsIgnoreCase(value);
        }
    }
}
