package syvivel.labs.crave.util;

import com.jaygame.jaygame.R;

import java.util.List;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.customviews.LinkableTextView;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.entities.post.RepostInfo;
import syvivel.labs.crave.fragments.UsersListFragment;

/**
 * Fills a post header with the users who reposted the post and tells which action the header
 * offers.
 */
public class ActionStatusResolver
{
	/**
	 * Several reposters are listed by name (the rest folded into a count that opens the reposters
	 * list), one reposter or the repost author is shown alone. Returns 5 when the header should
	 * offer to follow the repost author, who is neither the current user nor followed yet, and 0
	 * otherwise.
	 */
	public static int resolve(LinkableTextView linkText, StreamEntity entity)
	{
		RepostInfo repost = entity.getRepostInfo();
		List<User> reposters = entity.getRepostUsers();
		User currentUser = CraveApplication.getCurrentUser();

		linkText.reset();
		linkText.setTemplate(R.string.x_user);
		if (currentUser != null)
		{
			linkText.setMyUsername(currentUser.getUsername());
		}

		if (reposters != null && reposters.size() > 1)
		{
			linkText.setUserList(entity.getId(), reposters, UsersListFragment.ListType.REPOSTERS);
		}
		else if (reposters != null && reposters.size() == 1)
		{
			linkText.setUser(reposters.get(0));
		}
		else if (repost != null)
		{
			linkText.setUser(repost.getUser());
		}

		if (repost == null || repost.getUser() == null)
		{
			return 0;
		}

		User author = repost.getUser();
		if (CraveApplication.isCurrentUser(author.getId()) || author.getFollowingStatus() != 0)
		{
			return 0;
		}

		return 5;
	}
}
