/*
 * VideoView meets this with the getCurrentPosition it inherits from ListVideoView.
 */
package base;

/**
 * The playing view whose position TimeKeeper reads.
 */
public interface IVideoView {
    long getCurrentPosition();
}
