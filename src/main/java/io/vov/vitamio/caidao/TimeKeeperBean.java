/*
 * Holds the playback state of one lesson resource: the lesson and resource ids, the last position,
 * and the play time to upload. TimeKeeper compares the ids to decide whether to take a new bean,
 * and it reads and writes the position and total.
 */
package io.vov.vitamio.caidao;

/**
 * 视频播放时长数据，由调用者传入
 */

public class TimeKeeperBean {
    private int lessonId;
    private long resourceId;
    private long currentPosition;//视频最近一次播放时间点
    private long totalPlayTime;//需要上传的播放时长

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public long getTotalPlayTime() {
        return totalPlayTime;
    }

    public void setTotalPlayTime(long totalPlayTime) {
        this.totalPlayTime = totalPlayTime;
    }

    /**
     * Clears position and play time but keeps both ids.
     */
    public void reset() {
        currentPosition = 0;
        totalPlayTime = 0;
    }
}
