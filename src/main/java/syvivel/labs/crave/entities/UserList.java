package syvivel.labs.crave.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of users. getUserIds gives their ids in order, getUsers the users for EntityStore.
 */
public class UserList {

	private List<User> users;
	private List<String> userIds = new ArrayList<String>();

	public UserList(List<User> users) {
		this.users = users;
		for (User user : users) {
			userIds.add(user.getId());
		}
	}

	public List<User> getUsers() {
		return users;
	}

	public List<String> getUserIds() {
		return userIds;
	}
}
