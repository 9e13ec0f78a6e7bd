package com.zentaria.irextender.db;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.List;

/**
 * Asks the IR code server for a page and reads its answer as JSON.
 */
public class JSONParser {

    /**
     * Sends params with "GET" (in the query) or "POST" (as a form) and returns the answer,
     * or null when the server can't be reached or doesn't answer with JSON.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            HttpUriRequest request;
            if ("POST".equals(method)) {
                HttpPost post = new HttpPost(url);
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                request = post;
            } else {
                request = new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8"));
            }
            HttpResponse response = new DefaultHttpClient().execute(request);
            return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (Exception e) {
            Log.e("JSONParser", "Request to " + url + " failed", e);
            return null;
        }
    }
}
