/*
 * A lazily created singleton that holds server settings. It is restored once, from the JSON string
 * cached in preferences under "prefs:config", and each value is copied from a ConfigResponse. If
 * that string is missing or fails to parse, the exception is logged and the instance keeps its
 * initial values: null strings, zero numbers, false flags, and empty counts, excluded ids and
 * feeds. The setters replace values in memory only; nothing in this class writes them back to
 * preferences.
 */
package syvivel.labs.crave.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.TabItem;
import syvivel.labs.crave.billing.IapProduct;
import syvivel.labs.crave.network.responses.ConfigResponse;
import syvivel.labs.crave.util.Logger2;

public class ServerConfiguration {
	
	/**
	 * Created on the first getInstance call and never replaced here, so the preferences are read
	 * only once per process.
	 */
	private static ServerConfiguration instance;
	
	private String baseUrl;
	private String appName;
	private HashMap<String, Integer> counts = new HashMap<String, Integer>();
	private String cdnUrl;
	private boolean enabled;
	private int maxItems;
	private int pageSize;
	private HashSet<String> excludedIds = new HashSet<>();
	private int timeout;
	private int pollInterval;
	private String sessionKey;
	private String uploadUrl;
	private boolean trackingEnabled;
	private String websiteUrl;
	private String shareUrl;
	private HashMap<String, IapProduct> integrations;
	/**
	 * A LinkedHashMap keeps the tabs in the order the configuration supplied them; getSortedFeeds
	 * gives the sorted order instead.
	 */
	private LinkedHashMap<TabItem.Tab, TabItem> feeds = new LinkedHashMap<TabItem.Tab, TabItem>();
	private String appVersion;
	private String syncToken;
	private User currentUser;
	private String mediaUrl;
	private boolean debugMode;
	private String legacyKey;
	
	public static ServerConfiguration getInstance() {
		if (instance==null) {
			instance = new ServerConfiguration();
		}
		return instance;
	}
	
	private ServerConfiguration() {
		// When no config is stored, the default value is not valid JSON, so the catch below runs
		// and every field keeps its initial value.
		String configString = CraveApplication.getPreferences().getString("prefs:config", "");
		try {
			JSONObject jsonObject = new JSONObject(configString);

            ConfigResponse configResponse = new ConfigResponse(jsonObject);
			
			// These setters run in sequence, so if a later ConfigResponse getter throws, the
			// values already set stay applied.
			setBaseUrl(configResponse.getBaseUrl());
            setCdnUrl(configResponse.getCdnUrl());
            setUploadUrl(configResponse.getUploadUrl());
            setShareUrl(configResponse.getShareUrl());
            setWebsiteUrl(configResponse.getWebsiteUrl());
            setCounts(configResponse.getCounts());
            setMediaUrl(configResponse.getMediaUrl());
            setIntegrations(configResponse.getIntegrations());
            setExcludedIds(configResponse.getExcludedIds());
            setPageSize(configResponse.getPageSize());
            setAppVersion(configResponse.getAppVersion());
            setDebugMode(configResponse.isDebugMode());
			setEnabled(configResponse.isEnabled());
			setMaxItems(configResponse.getMaxItems());
			setPollInterval(configResponse.getPollInterval());
            setCurrentUser(configResponse.getCurrentUser());
            setSessionKey(configResponse.getSessionKey());
            setFeeds(configResponse.getFeeds());
            setSyncToken(configResponse.getSyncToken());
            setAppName(configResponse.getAppName());
            setTrackingEnabled(configResponse.isTrackingEnabled());
            setTimeout(configResponse.getTimeout());
            setLegacyKey(configResponse.getLegacyKey());
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.log("CraveServerConfiguration", e.getMessage());			
		}
	}

	/**
	 * setFeeds ignores null, so in practice this is a non-empty check on the current map.
	 */
	public boolean hasFeeds() {
		return getFeeds()!= null && !getFeeds().isEmpty();
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		
	}

	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getCdnUrl() {
		return cdnUrl;
	}
	
	public void setCdnUrl(String cdnUrl) {
		this.cdnUrl = cdnUrl;
	}
	
	public String getUploadUrl(){
		return uploadUrl;
	}
	
	public void setUploadUrl(String uploadUrl){
		this.uploadUrl = uploadUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getWebsiteUrl(){
		return websiteUrl;
	}
	public void setWebsiteUrl(String websiteUrl){
		this.websiteUrl = websiteUrl;
	}
	
	/**
	 * integrations has no initial value, so this returns null if the stored config was never
	 * loaded.
	 */
	public HashMap<String, IapProduct> getIntegrations() {
		return integrations;
	}

	public void setIntegrations(HashMap<String, IapProduct> integrations) {
		this.integrations = integrations;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	
	public boolean isDebugMode() {
		return debugMode;
	}
	
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public LinkedHashMap<TabItem.Tab, TabItem> getFeeds() {
		return feeds;
	}

	/**
	 * A null argument is ignored and feeds keeps its previous map, whereas setters such as
	 * setCounts and setExcludedIds store null as given.
	 */
	public void setFeeds(LinkedHashMap<TabItem.Tab, TabItem> feeds) {
		if (feeds!=null) {
			this.feeds = feeds;
		}
	}
	
	/**
	 * Copies the feed values into a new list and sorts it by TabItem's natural ordering, leaving
	 * the insertion-ordered map untouched.
	 */
	public List<TabItem> getSortedFeeds(){
		List<TabItem> sortedList = new ArrayList<TabItem>(feeds.values());
		Collections.sort(sortedList);
		return sortedList;
	}
	
	public String getSessionKey() {
		return sessionKey;
	}

	public User getCurrentUser() {
		return currentUser;
	}
	
	public String getSyncToken() {
		return syncToken;
	}
	
	public int getPollInterval() {
		return pollInterval;
	}
	
	public int getTimeout() {
		return timeout;
	}

	public String getAppName() {
		return appName;
	}

	/**
	 * Accepts null; getCount then reports 0 for every key.
	 */
	public void setCounts(HashMap<String, Integer> counts) {
		this.counts = counts;
	}
	
	/**
	 * Returns 0 both for a missing key and when counts is null. For example, with counts
	 * {"likes"=5}, getCount("likes") gives 5 and getCount("other") gives 0.
	 */
	public int getCount(String key) {
		int result = 0; 
		if (counts!=null) {
			Integer count = counts.get(key);
			if (count!=null) {
				result = count;
			}
		}		
		return result;
		
	}

	public void setExcludedIds(HashSet<String> excludedIds) {
		this.excludedIds = excludedIds;
	}

	public void setTrackingEnabled(boolean trackingEnabled) {
		this.trackingEnabled = trackingEnabled;
	}

	public void setPollInterval(int pollInterval) {
		this.pollInterval = pollInterval;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setSyncToken(String syncToken) {
		this.syncToken = syncToken;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setLegacyKey(String legacyKey) {
		this.legacyKey = legacyKey;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}
}
