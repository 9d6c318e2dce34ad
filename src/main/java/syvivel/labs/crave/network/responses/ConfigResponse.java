/*
 * Turns the configuration reply into typed settings by reading the JSON held by ApiResponse;
 * nothing is stored here, so every call reads the object again and the collection getters build a
 * new map or set each time. Those four getters return an empty collection when their key is
 * missing and declare JSONException for entries of the wrong shape. getCurrentUser goes through
 * ApiResponse.getUser, which parses "user" once and then reuses it.
 */
package syvivel.labs.crave.network.responses;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.TabItem;
import syvivel.labs.crave.billing.IapProduct;
import syvivel.labs.crave.entities.User;

/**
 * Reads the settings of the configuration reply. Each getter reads its key when called, so a
 * malformed collection throws from that getter only. A missing string is null and a missing
 * number or flag is 0 or false.
 */
public class ConfigResponse extends ApiResponse {

    public ConfigResponse(JSONObject json) {
        super(json);
    }

    public String getBaseUrl() {
        // The null default lets callers tell a missing URL from an empty one; the other string
        // settings below follow the same rule.
        return getJson().optString("base_url", null);
    }

    public String getCdnUrl() {
        return getJson().optString("cdn_url", null);
    }

    public String getUploadUrl() {
        return getJson().optString("upload_url", null);
    }

    public String getShareUrl() {
        return getJson().optString("share_url", null);
    }

    public String getWebsiteUrl() {
        return getJson().optString("website_url", null);
    }

    public String getMediaUrl() {
        return getJson().optString("media_url", null);
    }

    public String getAppVersion() {
        return getJson().optString("app_version", null);
    }

    public String getSessionKey() {
        return getJson().optString("session_key", null);
    }

    public String getSyncToken() {
        return getJson().optString("sync_token", null);
    }

    public String getAppName() {
        return getJson().optString("app_name", null);
    }

    public String getLegacyKey() {
        return getJson().optString("legacy_key", null);
    }

    public int getPageSize() {
        // optInt also converts numeric text and fractions, e.g. "20" gives 20 and 20.9 gives 20;
        // any other value gives 0.
        return getJson().optInt("page_size");
    }

    public int getMaxItems() {
        return getJson().optInt("max_items");
    }

    public int getPollInterval() {
        return getJson().optInt("poll_interval");
    }

    public int getTimeout() {
        return getJson().optInt("timeout");
    }

    public boolean isDebugMode() {
        // optBoolean also takes the strings "true" and "false" in any case; any other value is
        // false.
        return getJson().optBoolean("debug_mode");
    }

    public boolean isEnabled() {
        return getJson().optBoolean("enabled");
    }

    public boolean isTrackingEnabled() {
        return getJson().optBoolean("tracking_enabled");
    }

    public User getCurrentUser() {
        return getUser();
    }

    /**
     * "counts" maps a name to a number, e.g. {"followers": 3}.
     */
    public HashMap<String, Integer> getCounts() throws JSONException {
        HashMap<String, Integer> counts = new HashMap<>();
        JSONObject object = getJson().optJSONObject("counts");
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getInt throws for a value that is not a number, so one bad entry such as
                // {"followers": "x"} fails the whole call instead of being skipped.
                counts.put(key, object.getInt(key));
            }
        }
        return counts;
    }

    public HashSet<String> getExcludedIds() throws JSONException {
        HashSet<String> ids = new HashSet<>();
        JSONArray array = getJson().optJSONArray("excluded_ids");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // The set merges duplicate ids, e.g. ["a", "a"] gives one entry; an entry that
                // getString cannot return throws out of the whole call.
                ids.add(array.getString(i));
            }
        }
        return ids;
    }

    /**
     * "integrations" maps each pack key to {"product_id", "months"}.
     */
    public HashMap<String, IapProduct> getIntegrations() throws JSONException {
        HashMap<String, IapProduct> products = new HashMap<>();
        JSONObject object = getJson().optJSONObject("integrations");
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // An entry that is not an object, or has no "product_id", throws; "months" may be
                // absent and then sets 0.
                JSONObject item = object.getJSONObject(key);
                IapProduct product = new IapProduct(key, item.getString("product_id"));
                product.setMonths(item.optInt("months"));
                products.put(key, product);
            }
        }
        return products;
    }

    /**
     * "feeds" is an array of tabs, each with "tab" (a TabItem.Tab value), "name", "order" and the
     * fields TabItem.loadFromJson reads. Entries with an unknown tab are skipped.
     */
    public LinkedHashMap<TabItem.Tab, TabItem> getFeeds() throws JSONException {
        // The map keeps the order of the "feeds" array rather than sorting by "order"; a tab
        // listed twice keeps its first position but holds the later TabItem.
        LinkedHashMap<TabItem.Tab, TabItem> feeds = new LinkedHashMap<>();
        JSONArray array = getJson().optJSONArray("feeds");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A missing "tab" throws from getString instead of skipping the entry.
                TabItem.Tab tab = TabItem.Tab.fromValue(item.getString("tab"));
                if (tab != null) {
                    TabItem tabItem = new TabItem();
                    tabItem.setTab(tab);
                    tabItem.setName(item.optString("name"));
                    tabItem.setOrder(item.optInt("order"));
                    tabItem.loadFromJson(item);
                    feeds.put(tab, tabItem);
                }
            }
        }
        return feeds;
    }
}
