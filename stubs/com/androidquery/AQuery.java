/*
 * Stand-in for android-query's AQuery (the served android-query 0.25.9 has no post taking a
 * JSONObject body): the served AbstractAQuery with the app's constructors, plus that post.
 */
package com.androidquery;

import android.app.Activity;
import android.content.Context;

import com.androidquery.callback.AjaxCallback;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * AQuery as served, plus a JSON POST.
 */
public class AQuery extends AbstractAQuery<AQuery> {

    public AQuery(Activity act) {
        super(act);
    }

    public AQuery(Context context) {
        super(context);
    }

    /**
     * POSTs params as a UTF-8 application/json body and hands the reply to callback as type.
     */
    public <K> AQuery post(String url, JSONObject params, Class<K> type, AjaxCallback<K> callback) {
        callback.url(url).type(type).method(METHOD_POST).header("Content-Type", "application/json")
                .param(POST_ENTITY, new ByteArrayEntity(params.toString().getBytes(StandardCharsets.UTF_8)));
        return ajax(callback);
    }
}
