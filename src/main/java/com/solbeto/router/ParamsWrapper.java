package com.solbeto.router;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The parameters of one route, by name (a Map, or JSON object text) or by place (a List), and the
 * value its provider returned.
 */
public class ParamsWrapper {
    private final Object mParams;
    private Object mResult;

    public ParamsWrapper(Object params) throws JSONException {
        if (params instanceof String) {
            params = ((String) params).isEmpty() ? null : new JSONObject((String) params);
        }
        mParams = params;
    }

    /** The parameter called name, or for a List the one at index; null when there is none. */
    public Object get(String name, int index) {
        Object value = null;
        if (mParams instanceof Map) {
            value = ((Map) mParams).get(name);
        } else if (mParams instanceof JSONObject) {
            value = ((JSONObject) mParams).opt(name);
        } else if (mParams instanceof List && index < ((List) mParams).size()) {
            value = ((List) mParams).get(index);
        }
        return value == JSONObject.NULL ? null : value;
    }

    public Object getResult() {
        return mResult;
    }

    public void setResult(Object result) {
        mResult = result;
    }
}
