/*
 * Turns a raw string response into a list of entities for a wrapped callback. onSuccess reads the
 * JSON envelope fields code, msg and data. A code equal to CODE_SUCCESS sends the parsed data
 * array on to the wrapped callback. An empty or non-JSON body becomes a ServerException. Every
 * failure path ends in the wrapped callback's onFailed.
 */
package com.oblefen.weather.basic.responseparse;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.oblefen.weather.basic.entity.BasicResponse;
import com.oblefen.weather.core.network.exception.RequestException;
import com.oblefen.weather.core.network.exception.ServerException;
import com.oblefen.weather.core.network.observer.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 响应gason对象解析
 *
 * @param <Entity>
 */
public class DefaultListResponseParse<Entity> implements ResponseCallback<String> {
    private final ResponseCallback<List<Entity>> callback;
    private final Class<Entity> entityClass;
    private final Gson gson = new Gson();

    public DefaultListResponseParse(ResponseCallback<List<Entity>> callback, Class<Entity> entityClass) {
        this.callback = callback;
        this.entityClass = entityClass;
    }

    @Override
    public void onSuccess(String response) {
        // A null envelope here only means the body was empty or not a JSON object. A valid object
        // with missing fields still gets an envelope.
        BasicResponse<String> basicResponse = parseResponse(response);
        if (basicResponse != null) {
            int code = basicResponse.getCode();
            // Only code 1 reaches onSuccess. Any other code becomes a RequestException with the
            // server's msg and code.
            if (code == BasicResponse.CODE_SUCCESS) {//有数据
                callback.onSuccess(parseEntitys(basicResponse));
            } else {
                onFailed(new RequestException(basicResponse.getMsg(), code));
            }
        } else {
            onServerException();
        }
    }

    @Override
    public void onFailed(RequestException exception) {
        callback.onFailed(exception);
    }

    /**
     * Missing fields fall back to optInt and optString defaults of 0 and an empty string rather
     * than failing. So a body of {} still produces an envelope, with empty msg and data.
     */
    private BasicResponse<String> parseResponse(String response) {
        BasicResponse<String> basicResponse = null;
        if (!TextUtils.isEmpty(response)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
            } catch (Exception ignored) {
            }
            if (jsonObject != null) {
                basicResponse = new BasicResponse<>();
                basicResponse.setCode(jsonObject.optInt("code"));
                basicResponse.setMsg(jsonObject.optString("msg"));
                basicResponse.setData(jsonObject.optString("data"));
            }
        }
        return basicResponse;
    }

    /**
     * Returns null, not an empty list, when data is empty or not a JSON array, so a successful
     * callback can receive null. Each element is turned back into a string with optString and
     * mapped by Gson on its own. A malformed element is dropped instead of failing the whole list:
     * in a three-element array where the second element cannot be mapped, the result holds two
     * entities.
     */
    private List<Entity> parseEntitys(BasicResponse<String> basicResponse) {
        List<Entity> entities = null;
        if (!TextUtils.isEmpty(basicResponse.getData())) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(basicResponse.getData());
            } catch (Exception ignored) {
            }
            if (jsonArray != null) {
                entities = new ArrayList<>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    Entity entity = null;
                    try {
                        entity = gson.fromJson(jsonArray.optString(i), entityClass);
                    } catch (Exception ignored) {
                    }
                    if (entity != null) {
                        entities.add(entity);
                    }
                }
            }
        }
        return entities;
    }

    private void onServerException() {
        onFailed(new ServerException());
    }
}
