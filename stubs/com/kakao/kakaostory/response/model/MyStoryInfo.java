/*
 * Stand-in for the Kakao SDK v1 (com.kakao.kakaostory.response.model.MyStoryInfo): one story of
 * the user, read from the story API's JSON (id, created_at, media_type, permission and the media
 * list with original and small image URLs).
 */
package com.kakao.kakaostory.response.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyStoryInfo {

    private final String id;
    private final String createdAt;
    private final String mediaType;
    private final String permission;
    private final List<MyStoryImageInfo> imageInfoList;

    public MyStoryInfo(JSONObject json) {
        id = json.optString("id", null);
        createdAt = json.optString("created_at", null);
        mediaType = json.optString("media_type", "");
        permission = json.optString("permission", "");
        List<MyStoryImageInfo> images = new ArrayList<>();
        JSONArray media = json.optJSONArray("media");
        if (media != null) {
            for (int i = 0; i < media.length(); i++) {
                JSONObject m = media.optJSONObject(i);
                if (m != null) {
                    images.add(new MyStoryImageInfo(m.optString("original", null), m.optString("small", null)));
                }
            }
        }
        imageInfoList = Collections.unmodifiableList(images);
    }

    public String getId() {
        return id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getPermission() {
        return permission;
    }

    public List<MyStoryImageInfo> getImageInfoList() {
        return imageInfoList;
    }
}
