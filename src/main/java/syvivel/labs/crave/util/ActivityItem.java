package syvivel.labs.crave.util;

import android.os.Bundle;

import syvivel.labs.crave.entities.StreamEntity;

/**
 * An action on a stream item, passed from the adapter to the fragments and presenters that carry
 * it out and back to the adapter as an update. The action is a code, e.g. 2 follow, 3 report, 4
 * poll vote, 5/6 like/unlike, 7/8 repost/unrepost, 11 feed-follow card, 12/13 share, 14 badge, 15
 * artist inside, 17 comments. The entity is null for an action that concerns no post.
 */
public class ActivityItem
{
	private StreamEntity entity;
	private int action;
	private Bundle extras;
	private String adapterId;

	public ActivityItem(StreamEntity entity, int action)
	{
		this.entity = entity;
		this.action = action;
	}

	public StreamEntity getEntity()
	{
		return entity;
	}

	public StreamEntity getStream()
	{
		return entity;
	}

	public int getAction()
	{
		return action;
	}

	/**
	 * Extra values of the action, e.g. "vote:answer" for a poll vote. Null until set.
	 */
	public Bundle getExtras()
	{
		return extras;
	}

	public Bundle getData()
	{
		return extras;
	}

	public void setExtras(Bundle extras)
	{
		this.extras = extras;
	}

	/**
	 * The live updates pass their key's type here, which is the id of the adapter showing the post
	 * ("adapterid:main").
	 */
	public void setSourceType(String sourceType)
	{
		this.adapterId = sourceType;
	}

	/**
	 * Id of the adapter that shows the item, so an update reaches the right child adapter. Null
	 * until set, and a null id makes the update refresh nothing.
	 */
	public String getAdapterId()
	{
		return adapterId;
	}

	public void setAdapterId(String adapterId)
	{
		this.adapterId = adapterId;
	}
}
