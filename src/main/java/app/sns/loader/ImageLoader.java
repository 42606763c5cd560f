package app.sns.loader;

import app.calendar.TaskListener;

/**
 * 이미지 로더 인터페이스이다.
 */
public interface ImageLoader {

    /**
     * 이미지 로드를 시작한다.
     * @param listener  콜백 인터페이스
     */
    void startImageLoad(TaskListener listener);
}
