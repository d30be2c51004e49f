/*
 * Contract for models that read from and write to org.json objects.
 */
package com.cyvilio.petowner.dataModels.models;

import org.json.JSONObject;

public interface JsonSerializable {
	void parse(JSONObject jsonObject);

	void fillJson(JSONObject jsonObject);
}
