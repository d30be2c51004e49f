/*
 * Keeps one shared instance per id for a model class, so each id parsed from JSON updates the same
 * object. createModel looks the id up and otherwise builds the model through its no-argument
 * constructor; createModelFromJson and parseModels then call parse on that shared instance.
 */
package com.cyvilio.petowner.dataModels.models;

import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelCache<T extends Model> {
	// Weak values let models that are no longer referenced elsewhere be collected
	public ConcurrentMap<String, T> models;
	private final Class<T> modelClass;

	public ModelCache(Class<T> modelClass) {
		models = new MapMaker().weakValues().makeMap();
		this.modelClass = modelClass;
	}

	public List<T> parseModels(JSONArray array) {
		List<T> result = new ArrayList<T>(array.length());
		for (int i = 0; i < array.length(); i++) {
			T model = createModelFromJson(array.optJSONObject(i));
			if (model != null) {
				result.add(model);
			}
		}
		return result;
	}

	public T createModel(String id) {

		// Null or empty ids, which include a JSON entry without an id, produce no model.
		if (id == null || id.isEmpty()) {
			return null;
		}

		T model = models.get(id);
		if (model == null) {
			try {
				model = modelClass.newInstance();
				model.setId(id);
				// putIfAbsent settles a race: if another thread stored a model first, that one is
				// returned and the new instance is dropped.
				T cached = models.putIfAbsent(id, model);
				if (cached != null) {
					model = cached;
				}
			} catch (Exception ex) {
				// A failed instantiation is only printed, and null is returned.
				ex.printStackTrace();
			}
		}

		return model;
	}

	public T createModelFromJson(JSONObject json) {
		if (json == null) {
			return null;
		}

		T model = createModel(json.optString("id"));

		if (model != null) {
			model.parse(json);
		}
		return model;
	}

	public void renameId(String oldId, String newId) {

		T model = models.get(oldId);

		if (model != null) {
			models.remove(oldId);
			models.put(newId, model);
			model.setId(newId);
		}
	}

	public T getModelById(String id) {
		return models.get(id);
	}

	public void removeModel(String id) {
		models.remove(id);
	}

	public void clear(){
		models.clear();
	}

	public Collection<T> getModels() {
		return models.values();
	}

	public Class<T> getModelClass() {
		return modelClass;
	}
}
