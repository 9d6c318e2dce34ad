package syvivel.labs.crave.entities.content;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.media.LinkEntity;

/**
 * A post whose media is a link. StreamEntity.fromJson builds this class for "link" media.
 */
public class LinkContent extends StreamEntity {

	public String getUrl() {
		return ((LinkEntity) getMedia()).getUrl();
	}
}
