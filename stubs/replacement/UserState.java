package replacement;

// Part of the replacement for the app's server and the Weibo API (see ReplacementServer): what the
// replacement keeps for one wuid while it runs. Not the real services; nothing is stored on disk.

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class UserState {
    /** Followed shows (tvdbids), in the order they were followed. */
    final Set<String> follows = new LinkedHashSet<String>();
    /** Per tvdbid: index, in the show's episode order, of the last watched episode (-1: none). */
    final Map<String, Integer> progress = new HashMap<String, Integer>();
    /** The push preferences AppPreferenceGet answers, under its keys. */
    final Map<String, Object> preferences = new LinkedHashMap<String, Object>();
    /** Device tokens sent by DeviceManagement. */
    final List<String> devices = new ArrayList<String>();
    /** The last Weibo token and expiry sent by callbacknew. */
    String accessToken;
    long expireTime;

    UserState(Map<String, Object> defaultPreferences) {
        preferences.putAll(defaultPreferences);
    }

    int watchedIndex(String tvdbid) {
        Integer index = progress.get(tvdbid);
        return index == null ? -1 : index;
    }
}
