/*
 * Separates the player from the view it draws into. The view reports surface creation, change and
 * destruction to an IRenderCallback, passing an IRenderHolder. The callback binds a player to the
 * current surface through that holder. updateVideoSize lets the view fit the video's dimensions.
 */
package render;

import base.IVideoPlayer;

/**
 * A view that a player draws into. It reports its surface through IRenderCallback and hands a
 * holder that binds a player to that surface.
 */
public interface IRender {

    void setRenderCallback(IRenderCallback renderCallback);

    void updateVideoSize(int videoWidth, int videoHeight);

    interface IRenderHolder {
        void bindPlayer(IVideoPlayer player);
    }

    interface IRenderCallback {
        void onSurfaceCreated(IRenderHolder renderHolder, int width, int height);

        void onSurfaceChanged(IRenderHolder renderHolder, int format, int width, int height);

        void onSurfaceDestroy(IRenderHolder renderHolder);
    }
}
