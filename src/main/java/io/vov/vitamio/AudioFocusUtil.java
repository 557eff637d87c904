/*
 * Requests and releases audio focus for media playback, and turns any focus loss into a pause
 * callback. On API 26 and up it builds one AudioFocusRequest lazily and reuses it for both the
 * request and the release. Older versions use the stream-based calls, with this object as the
 * listener. The listener set through setOnAudioFocusChangeListener receives onPausePlay, and
 * nothing calls back when focus returns.
 */
package io.vov.vitamio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusUtil implements AudioManager.OnAudioFocusChangeListener {

	private Context mContext = null;
	private AudioManager mAudioManager = null;

	private AudioFocusRequest mFocusRequest;

	private AudioAttributes mAudioAttributes;


	public AudioFocusUtil(Context context){
		mContext = context;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}


	/**
	 * 请求音频焦点
	 */
	public void requestFocus(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// Built once and kept, so releaseAudioFocus abandons the same request object that
			// requestFocus used.
			if(mFocusRequest == null) {
				if(mAudioAttributes == null) {
					mAudioAttributes = new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_MEDIA)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
							.build();
				}

				mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
						.setAudioAttributes(mAudioAttributes)
						.setWillPauseWhenDucked(true)
						.setOnAudioFocusChangeListener(this)
						.build();
			}

			// The granted or denied result is not read, so callers get no signal that focus was
			// refused.
			mAudioManager.requestAudioFocus(mFocusRequest);
		}else {
			mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	/**
	 * 音频焦点改变
	 * @param focusChange
	 */
	@Override
	public void onAudioFocusChange(int focusChange){
		// Transient loss, and a loss that allows ducking (the request said it pauses instead),
		// fall through to full loss, so all pause playback. Regaining focus is ignored, so nothing
		// resumes play.
		switch (focusChange){

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

			case AudioManager.AUDIOFOCUS_LOSS:
				if(mAudioFocusChangeListener != null){
					mAudioFocusChangeListener.onPausePlay();
				}
				break;
		}
	}


	/**
	 * 释放焦点
	 */
	public void releaseAudioFocus() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// If requestFocus was never called on API 26 or later, there is no request to abandon
			// and nothing happens.
			if(mFocusRequest != null) {
				mAudioManager.abandonAudioFocusRequest(mFocusRequest);
			}
		}else {
			mAudioManager.abandonAudioFocus(this);
		}
	}

	private OnAudioFocusChangeListener mAudioFocusChangeListener;
	public interface OnAudioFocusChangeListener {
		/**
		 * 失去焦点时暂停播放
		 */
		public void onPausePlay();
	}

	/**
	 * Null is allowed; focus loss then does nothing.
	 */
	public void setOnAudioFocusChangeListener(OnAudioFocusChangeListener listener) {
		mAudioFocusChangeListener = listener;
	}

}
