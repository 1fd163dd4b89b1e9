/*
 * Wraps the default shared preferences with typed writers, each of which applies its edit
 * asynchronously. A collection is stored as one string of items joined with SEPARATOR, and objects
 * are stored as Gson JSON. getStringList is the decoder that the long, set and object-list readers
 * build on.
 */
package billing;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's settings store: the default shared preferences, which other code also reads raw.
 * Lists and sets are one string joined with SEPARATOR; object lists join Gson JSON the same way.
 */
public class AppPreferences {

    /**
     * An item containing this sequence would split into extra items when read back.
     */
    public static final String SEPARATOR = "‚‗‚";

    public final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public AppPreferences(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * The value comes first and the key second, unlike putString and putBoolean.
     */
    public void putInt(int value, String key) {
        preferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public ArrayList<String> getStringList(String key) {
        String joined = preferences.getString(key, "");
        ArrayList<String> list = new ArrayList<>();
        // An absent or empty value gives an empty list, so a list holding only "" is read back as
        // no items. The limit -1 keeps trailing empty items, e.g. "a‚‗‚" reads as [a, ""].
        if (joined != null && !joined.isEmpty()) list.addAll(Arrays.asList(joined.split(SEPARATOR, -1)));
        return list;
    }

    /** A list of times stored "‚‗‚"-joined, as the rate limits of manual checks write it. */
    public ArrayList<Long> getLongList(String key) {
        ArrayList<Long> list = new ArrayList<>();
        // Each item must parse as a long; an empty or non-numeric item throws
        // NumberFormatException.
        for (String value : getStringList(key)) list.add(Long.valueOf(value));
        return list;
    }

    public void putStringList(String key, Collection<String> list) {
        putString(key, String.join(SEPARATOR, list));
    }

    public HashSet<String> getStringSet(String key) {
        // Duplicates collapse, and the stored order is lost.
        return new HashSet<>(getStringList(key));
    }

    public void putStringSet(String key, Set<String> set) {
        putStringList(key, set);
    }

    public ArrayList getList(Class type, String key) {
        ArrayList<Object> objects = new ArrayList<>();
        // Each item is decoded on its own into type, so a JSON item must not itself contain
        // SEPARATOR.
        for (String json : getStringList(key)) objects.add(gson.fromJson(json, type));
        return objects;
    }

    public void putList(String key, List list) {
        ArrayList<String> jsons = new ArrayList<>();
        for (Object object : list) jsons.add(gson.toJson(object));
        putStringList(key, jsons);
    }

    public void putObject(Object value, String key) {
        putString(key, gson.toJson(value));
    }

    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        // An absent key gives null, which the getters in BillingActivity replace with a default.
        return json == null ? null : gson.fromJson(json, type);
    }
}
