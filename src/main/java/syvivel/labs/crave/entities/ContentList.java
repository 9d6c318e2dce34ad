package syvivel.labs.crave.entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A page of posts. getItems gives their ids in order, getEntities the posts for EntityStore.
 */
public class ContentList {

	private List<StreamEntity> entities = new ArrayList<StreamEntity>();
	private List<String> items = new ArrayList<String>();

	public ContentList(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			StreamEntity entity = StreamEntity.fromJson(array.optJSONObject(i));
			entities.add(entity);
			items.add(entity.getId());
		}
	}

	public List<String> getItems() {
		return items;
	}

	public List<StreamEntity> getEntities() {
		return entities;
	}
}
