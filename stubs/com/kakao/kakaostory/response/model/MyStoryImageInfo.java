/*
 * Stand-in for the Kakao SDK v1 (com.kakao.kakaostory.response.model.MyStoryImageInfo): the URLs
 * of one image of a story.
 */
package com.kakao.kakaostory.response.model;

public class MyStoryImageInfo {

    private final String original;
    private final String small;

    public MyStoryImageInfo(String original, String small) {
        this.original = original;
        this.small = small;
    }

    public String getOriginal() {
        return original;
    }

    public String getSmall() {
        return small;
    }
}
