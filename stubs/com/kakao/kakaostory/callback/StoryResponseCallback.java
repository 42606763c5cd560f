/*
 * Stand-in for the Kakao SDK v1 (com.kakao.kakaostory.callback.StoryResponseCallback): the answer
 * to a Kakao Story request.
 */
package com.kakao.kakaostory.callback;

import com.kakao.network.ErrorResult;

public abstract class StoryResponseCallback<T> {

    public abstract void onNotKakaoStoryUser();

    public abstract void onNotSignedUp();

    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onSuccess(T result);

    public void onFailure(ErrorResult errorResult) {
    }
}
