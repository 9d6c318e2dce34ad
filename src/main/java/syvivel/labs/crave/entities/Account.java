package syvivel.labs.crave.entities;

/**
 * A row of the accounts list. Item types: 1 header (title), 2 remote account and 5 local account
 * (account), 3 add-account row (title and platform id), 4 row whose payload is reported on tap.
 */
public class Account {

	private int itemType;
	private String title;
	private String platformId;
	private String payload;
	private Account2 account;

	public Account(int itemType, String title, String platformId, String payload, Account2 account) {
		this.itemType = itemType;
		this.title = title;
		this.platformId = platformId;
		this.payload = payload;
		this.account = account;
	}

	public int getItemType() {
		return itemType;
	}

	public String getTitle() {
		return title;
	}

	public String getPlatformId() {
		return platformId;
	}

	public String getPayload() {
		return payload;
	}

	public Account2 getAccount() {
		return account;
	}
}
