package syvivel.labs.crave.util;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.CraveApplication;

/**
 * The recent search queries of one search screen, newest first, kept in the preferences under
 * the given key.
 */
public class QueryStore {

    private static final int MAX_QUERIES = 10;

    private final String key;

    public QueryStore(String key) {
        this.key = key;
    }

    /**
     * Puts the query first; an earlier copy of it is dropped, and so is the oldest query once more
     * than MAX_QUERIES are kept.
     */
    public void save(String query) {
        List<String> queries = load();
        queries.remove(query);
        queries.add(0, query);
        if (queries.size() > MAX_QUERIES) {
            queries = queries.subList(0, MAX_QUERIES);
        }
        CraveApplication.getPreferences().edit().putString(key, new JSONArray(queries).toString()).commit();
    }

    public List<String> load() {
        List<String> queries = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(CraveApplication.getPreferences().getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                queries.add(array.getString(i));
            }
        } catch (JSONException e) {
            Logger2.logError(e);
        }
        return queries;
    }
}
