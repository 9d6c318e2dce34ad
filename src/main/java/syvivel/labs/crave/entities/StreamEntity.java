package syvivel.labs.crave.entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import syvivel.labs.crave.entities.content.LinkContent;
import syvivel.labs.crave.entities.media.AdSlots;
import syvivel.labs.crave.entities.media.EntityThumbnailInfo;
import syvivel.labs.crave.entities.post.RepostInfo;
import syvivel.labs.crave.entities.users.Artist;
import syvivel.labs.crave.util.EntityStore;

/**
 * A post in a stream. Its media is one EntityThumbnailInfo, read under the many names callers use
 * for it; its owner is read the same way. parse can be called again to refresh the same object.
 */
public class StreamEntity implements Target {

	protected String id;
	protected int entityType;
	private Type type;
	private String parentId;
	private int parentType;
	private String streamId;
	private Artist owner;
	private Source source;
	private EntityThumbnailInfo media;
	private Metadata metadata;
	private RepostInfo repostInfo;
	private List<User> repostUsers = new ArrayList<User>();
	private int likesCount;
	private int commentsCount;
	private int repostsCount;
	private int badgeCount;
	private int rank;
	private boolean liked;
	private boolean reposted;
	private boolean premium;
	private boolean exclusive;
	private boolean privatePost;
	private boolean scheduled;
	private boolean newPost;
	private boolean file;
	private boolean editable;
	private boolean canLike;
	private boolean canRepost;
	private boolean canDelete;
	private boolean canPublish;
	private boolean artistLiked;
	private boolean artistCommented;
	private boolean artistReposted;
	private boolean artistVote;
	private boolean artistInside;
	private String shareUrl;
	private String linkUrl;

	/**
	 * Entity type 3 is a user suggestions card, and "link" media makes a LinkContent; everything
	 * else is a plain StreamEntity.
	 */
	public static StreamEntity fromJson(JSONObject json) {
		StreamEntity entity;
		JSONObject mediaJson = json.optJSONObject("media");
		if (json.optInt("entity_type") == 3) {
			entity = new UserSuggestionsEntity();
		} else if (mediaJson != null && "link".equals(mediaJson.optString("type"))) {
			entity = new LinkContent();
		} else {
			entity = new StreamEntity();
		}
		entity.parse(json);
		return entity;
	}

	/**
	 * Every field is replaced; a missing key gives null, 0 or false, except can_like and
	 * can_repost, which default to true.
	 */
	public void parse(JSONObject json) {
		id = json.optString("id", null);
		entityType = json.optInt("entity_type");
		type = json.has("type") ? new Type(json.optString("type")) : null;
		parentId = json.optString("parent_id", null);
		parentType = json.optInt("parent_type");
		streamId = json.optString("stream_id", null);
		owner = json.optJSONObject("owner") != null ? new Artist(json.optJSONObject("owner")) : null;
		source = json.optJSONObject("source") != null ? new Source(json.optJSONObject("source")) : null;
		media = json.optJSONObject("media") != null ? EntityThumbnailInfo.fromJson(json.optJSONObject("media")) : null;
		metadata = json.optJSONObject("metadata") != null ? new Metadata(json.optJSONObject("metadata")) : null;
		repostInfo = json.optJSONObject("repost_info") != null ? new RepostInfo(json.optJSONObject("repost_info")) : null;
		repostUsers = new ArrayList<User>();
		JSONArray users = json.optJSONArray("repost_users");
		if (users != null) {
			for (int i = 0; i < users.length(); i++) {
				repostUsers.add(new User(users.optJSONObject(i)));
			}
		}
		likesCount = json.optInt("likes_count");
		commentsCount = json.optInt("comments_count");
		repostsCount = json.optInt("reposts_count");
		badgeCount = json.optInt("badge_count");
		rank = json.optInt("rank");
		liked = json.optBoolean("liked");
		reposted = json.optBoolean("reposted");
		premium = json.optBoolean("premium");
		exclusive = json.optBoolean("exclusive");
		privatePost = json.optBoolean("private");
		scheduled = json.optBoolean("scheduled");
		newPost = json.optBoolean("is_new");
		file = json.optBoolean("file");
		editable = json.optBoolean("editable");
		canLike = json.optBoolean("can_like", true);
		canRepost = json.optBoolean("can_repost", true);
		canDelete = json.optBoolean("can_delete");
		canPublish = json.optBoolean("can_publish");
		artistLiked = json.optBoolean("artist_liked");
		artistCommented = json.optBoolean("artist_commented");
		artistReposted = json.optBoolean("artist_reposted");
		artistVote = json.optBoolean("artist_vote");
		artistInside = json.optBoolean("artist_inside");
		shareUrl = json.optString("share_url", null);
		linkUrl = json.optString("link_url", null);
	}

	public void update(JSONObject json) {
		parse(json);
	}

	public void updateFrom(JSONObject json) {
		parse(json);
	}

	public void updateFromJson(JSONObject json) {
		parse(json);
	}

	@Override
	public String getId() {
		return id;
	}

	public String getEntityId() {
		return getId();
	}

	public String getPostId() {
		return getId();
	}

	public String getContentId() {
		return getId();
	}

	/**
	 * 3 marks a user suggestions card.
	 */
	public int getEntityType() {
		return entityType;
	}

	/**
	 * The post type, the same name as its media's type (e.g. "photo", "video_collab").
	 */
	public Type getType() {
		return type;
	}

	public String getPostType() {
		return type != null ? type.getName() : null;
	}

	/**
	 * The collection this post belongs to, when parent type is 2.
	 */
	public String getParentId() {
		return parentId;
	}

	public int getParentType() {
		return parentType;
	}

	/**
	 * The live stream of a "live" post.
	 */
	public String getStreamId() {
		return streamId;
	}

	public Artist getOwner() {
		return owner;
	}

	public Artist getAuthor() {
		return getOwner();
	}

	public Artist getCreator() {
		return getOwner();
	}

	public Artist getHost() {
		return getOwner();
	}

	public User getUser() {
		return getOwner().getProfile();
	}

	/**
	 * Whether the owner is an official account; analytics reports it as "official".
	 */
	public boolean getOwnerId() {
		return owner != null && owner.getProfile().isOfficial();
	}

	public Source getSource() {
		return source;
	}

	public EntityThumbnailInfo getMedia() {
		return media;
	}

	public EntityThumbnailInfo getContent() {
		return getMedia();
	}

	public EntityThumbnailInfo getEvent() {
		return getMedia();
	}

	public EntityThumbnailInfo getData() {
		return getMedia();
	}

	public EntityThumbnailInfo getItem() {
		return getMedia();
	}

	public EntityThumbnailInfo getEntity() {
		return getMedia();
	}

	public EntityThumbnailInfo getAttachment() {
		return getMedia();
	}

	public EntityThumbnailInfo getCollabData() {
		return getMedia();
	}

	public EntityThumbnailInfo getThumbnailInfo() {
		return getMedia();
	}

	public EntityThumbnailInfo getPost() {
		return getMedia();
	}

	public String getThumbnailUrl() {
		return media != null ? media.getThumbnailUrl() : null;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public RepostInfo getRepostInfo() {
		return repostInfo;
	}

	public List<User> getRepostUsers() {
		return repostUsers;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public void setLikes(int likes) {
		likesCount = likes;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public int getRepostsCount() {
		return repostsCount;
	}

	public void setShares(int shares) {
		repostsCount = shares;
	}

	/**
	 * Sets the view count of a video post's media, where the cards read it.
	 */
	public void setCount(int count) {
		if (media instanceof AdSlots) {
			((AdSlots) media).setViewCount(count);
		}
	}

	/**
	 * How many people are in the post's live room; the card shows it from 3 upward.
	 */
	public int getBadgeCount() {
		return badgeCount;
	}

	public void setVotes(int votes) {
		badgeCount = votes;
	}

	public int getRank() {
		return rank;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isReposted() {
		return reposted;
	}

	public void setReposted(boolean reposted) {
		this.reposted = reposted;
	}

	/**
	 * The mark methods move the counts at once, before the server has answered.
	 */
	public void markLiked() {
		likesCount++;
	}

	public void markDisliked() {
		if (likesCount > 0) {
			likesCount--;
		}
	}

	public void markReposted() {
		repostsCount++;
	}

	public void markUnreposted() {
		if (repostsCount > 0) {
			repostsCount--;
		}
	}

	/**
	 * Stores the changed entity, so every screen reading it from EntityStore sees the change.
	 */
	public void onLikeChanged() {
		EntityStore.save(this);
	}

	public void onRepostChanged() {
		EntityStore.save(this);
	}

	public boolean canLike() {
		return canLike;
	}

	public boolean canRepost() {
		return canRepost;
	}

	public boolean canDelete() {
		return canDelete;
	}

	public boolean canPublish() {
		return canPublish;
	}

	public boolean isPremium() {
		return premium;
	}

	public boolean isExclusive() {
		return exclusive;
	}

	public boolean getFeedType() {
		return isExclusive();
	}

	public boolean isPrivate() {
		return privatePost;
	}

	public boolean isScheduled() {
		return scheduled;
	}

	public boolean isNew() {
		return newPost;
	}

	/**
	 * An upload kept as a file rather than posted to the stream.
	 */
	public boolean isFile() {
		return file;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isArtistLiked() {
		return artistLiked;
	}

	public boolean isArtistCommented() {
		return artistCommented;
	}

	public boolean isArtistReposted() {
		return artistReposted;
	}

	public boolean isArtistVote() {
		return artistVote;
	}

	/**
	 * Whether the artist is in the post's live room.
	 */
	public boolean getArtistInside() {
		return artistInside;
	}

	public void setPosted(boolean posted) {
		artistInside = posted;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	/**
	 * The post on its source network, e.g. the original tweet.
	 */
	public String getLinkUrl() {
		return linkUrl;
	}

	public String getLink() {
		return getLinkUrl();
	}

	public static class Type {
		private final String name;

		public Type(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Where the post comes from: "ugc" for posts made in the app, otherwise a network such as
	 * "facebook" or "twitter", with the author there.
	 */
	public static class Source {
		private String network;
		private User author;

		public Source(JSONObject json) {
			network = json.optString("network");
			if (json.optJSONObject("author") != null) {
				author = new User(json.optJSONObject("author"));
			}
		}

		public String getNetwork() {
			return network;
		}

		public User getAuthor() {
			return author;
		}
	}

	public static class Metadata {
		private String title;
		private String subtitle;

		public Metadata(JSONObject json) {
			title = json.optString("title", null);
			subtitle = json.optString("subtitle", null);
		}

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return subtitle;
		}
	}
}
