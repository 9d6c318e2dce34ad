package syvivel.labs.crave.entities;

import java.util.LinkedList;

/**
 * A suggestions card made on the device after a follow, from the suggestions the follow returned.
 * Its id is local and unique in the process.
 */
public class FeedFollowEntity extends UserSuggestionsEntity {

	private static long lastId;

	private static synchronized long nextId() {
		lastId = Math.max(System.currentTimeMillis(), lastId + 1);
		return lastId;
	}

	public static FeedFollowEntity create(LinkedList<User> users) {
		FeedFollowEntity entity = new FeedFollowEntity();
		entity.id = "feedfollow:" + nextId();
		entity.entityType = 3;
		entity.userProfiles = users;
		return entity;
	}
}
