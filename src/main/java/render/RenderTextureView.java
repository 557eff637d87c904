/*
 * Renders video through a TextureView. When the platform makes the SurfaceTexture available, a
 * Surface is wrapped around it and the callback is told. The callback can then bind a player
 * through mRenderHolder, which hands that Surface to IVideoPlayer.setSurface. updateVideoSize
 * stores the video size and asks for a new layout, and onMeasure then shrinks one side to keep the
 * ratio. On destruction the callback is told first, and only then is the Surface released.
 */
package render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import base.IVideoPlayer;

/**
 * A TextureView that reports its surface to the render callback and keeps the video's aspect
 * ratio inside the space it is given.
 */
public class RenderTextureView extends TextureView implements IRender, TextureView.SurfaceTextureListener {

    private IRenderCallback mRenderCallback;
    private Surface mSurface;
    private int mVideoWidth;
    private int mVideoHeight;

    private final IRenderHolder mRenderHolder = new IRenderHolder() {
        @Override
        public void bindPlayer(IVideoPlayer player) {
            // Does nothing before the surface exists or after it is destroyed, so a player must be
            // bound again after the next onSurfaceCreated.
            if (player != null && mSurface != null) {
                player.setSurface(mSurface);
            }
        }
    };

    public RenderTextureView(Context context) {
        this(context, null);
    }

    public RenderTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself, so the four SurfaceTextureListener methods below receive the texture's
        // lifecycle.
        setSurfaceTextureListener(this);
    }

    @Override
    public void setRenderCallback(IRenderCallback renderCallback) {
        mRenderCallback = renderCallback;
    }

    /** Null until the surface is created, and again once it is destroyed. */
    public Surface getSurface() {
        return mSurface;
    }

    @Override
    public void updateVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until the video size is known, these are the sizes the measure specs allow, or 0 when a
        // spec is unspecified.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        // The ratios are compared by cross-multiplying in long, which avoids both division and int
        // overflow.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // The side that would overflow the video's aspect ratio is shortened.
            if ((long) mVideoWidth * height > (long) width * mVideoHeight) {
                // Width is the limit here. A 1920x1080 video in 1080x1920 space gives 1920*1920 >
                // 1080*1080, so height becomes 1080*1080/1920 = 607.
                height = (int) ((long) width * mVideoHeight / mVideoWidth);
            } else {
                // Height is the limit here. A 1080x1920 video in 1080x1080 space gives width
                // 1080*1080/1920 = 607.
                width = (int) ((long) height * mVideoWidth / mVideoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mRenderCallback != null) {
            mRenderCallback.onSurfaceCreated(mRenderHolder, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (mRenderCallback != null) {
            // A TextureView reports no pixel format, so 0 is passed.
            mRenderCallback.onSurfaceChanged(mRenderHolder, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mRenderCallback != null) {
            mRenderCallback.onSurfaceDestroy(mRenderHolder);
        }
        // The callback runs while the Surface is still valid; the Surface is released only after
        // it.
        mSurface.release();
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself, since nothing
        // here uses it afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
