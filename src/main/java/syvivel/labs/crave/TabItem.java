/*
 * Holds one tab's settings: the caller sets the Tab kind, name and order, and loadFromJson fills
 * link, title, store URL and image names. Items sort ascending by order through compareTo, which
 * only accepts other TabItems.
 */
package syvivel.labs.crave;

import org.json.JSONObject;

public class TabItem implements Comparable{

    private Tab tab;
    private String name;
    private String link;
    private String title;
    private String storeUrl;
    private int order;

    /**
     * Created in the constructor, so getResources never returns null; loadFromJson fills it only
     * when a "resources" object is present.
     */
    private Resources2 resources;

    private JSONObject json;

    public TabItem() {
        this.resources = new Resources2();
    }

    @Override
    public int compareTo(Object o) {
        return this.compareOrder((TabItem)o);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTab(Tab tab) {
        this.tab = tab;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void loadFromJson(JSONObject json) {

        this.json = json;

        // optString gives an empty string for a missing key, so after loading these fields are
        // empty rather than null.
        this.link = this.json.optString("link");
        this.title = this.json.optString("title");
        this.storeUrl = this.json.optString("store_url");

        JSONObject res = this.json.optJSONObject("resources");
        if (res != null) {
            this.resources.setTabNormal(res.optString("tab_normal"));
            this.resources.setTabNormalHighlighted(res.optString("tab_normal_highligted"));
        }
    }

    public Tab getTab() {
        return this.tab;
    }

    public String getLink() {
        return this.link;
    }

    public String getTitle() {
        return this.title;
    }

    public String getStoreUrl() {
        return this.storeUrl;
    }

    public Resources2 getResources() {
        return this.resources;
    }

    public int compareOrder(TabItem item) {
        // Negative, zero or positive: order 1 against order 3 gives -2, so the first item sorts
        // earlier.
        return this.order - item.order;
    }

    public enum Tab {
        TAB_HOME      ("home"),
        TAB_ACTIVITY  ("activity"),
        TAB_SEARCH    ("search"),
        TAB_PROFILE   ("profile"),
        TAB_CHAT      ("chat"),
        TAB_STORE     ("store"),
        TAB_CUSTOM    ("custom");

        String value;

        private Tab(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        public static Tab fromValue(String value) {
            for (Tab tab : values()) {
                // The argument is used as a regular expression against each tab's value; "home"
                // yields TAB_HOME, and no match yields null.
                if (tab.value.matches(value)) {
                    return tab;
                }
            }
            return null;
        }
    }

    /**
     * Inner, non-static class, so each instance belongs to the TabItem that created it.
     */
    public class Resources2 {
        private String tabNormal;
        private String tabNormalHighlighted;

        public void setTabNormal(String tabNormal) {
            this.tabNormal = tabNormal;
        }

        public void setTabNormalHighlighted(String tabNoramlHighlighted) {
            this.tabNormalHighlighted = tabNoramlHighlighted;
        }

        public String getTabNormal() {
            return this.tabNormal;
        }

        public String getTabNormalHighlighted() {
            return this.tabNormalHighlighted;
        }
    }
}
