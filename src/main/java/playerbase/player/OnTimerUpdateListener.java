/*
 * Callback that receives current position, duration and a percent value.
 */
package playerbase.player;

public interface OnTimerUpdateListener {
    void onTimerUpdate(int curr, int duration, int percent);
}
