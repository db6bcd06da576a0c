package com.e.udk.stat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The business context of a stat event: here, the template it concerns.
 */
public class BizExtra {
    private String mTemplateId;

    public void setTemplateId(String templateId) {
        mTemplateId = templateId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("templateId", mTemplateId);
        } catch (JSONException ignored) {
            // a String value is always accepted
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
