/*
 * Base for models that carry a settable id and fill their other fields from a JSONObject in parse.
 */
package com.cyvilio.petowner.dataModels.models;

import org.json.JSONObject;

/**
 * A model that ModelCache keeps by its id and fills from JSON.
 */
public abstract class Model {

    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public abstract void parse(JSONObject json);
}
