/*
 * Watches call state, audio focus and headset plug events and forwards them to a single
 * PhoneAndHeadsetStateListener. Call starts and ends arrive from both the phone-state listener and
 * focus changes. They pass through onPhoning and onPhoneOff, which share the isPhoning flag under
 * phoningLock, so each transition is reported once. Focus gain counts as a call ending, and focus
 * loss counts as a call only when the telephony call state is off-hook or ringing. Headset plug
 * and becoming-noisy broadcasts go straight to onHeadsetOn and onHeadsetOff. Each register or
 * request call is meant to be paired with its unregister or abandon call.
 */
package io.vov.vitamio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneAndHeadsetListener {

	private final String TAG = "PhoneListener";
	private AudioManager mAudioManager = null;
	private Context mContext = null;

	public PhoneAndHeadsetListener(Context context){
		mContext = context;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}


	/**
	 * Only gain, full loss and transient loss act here; the can-duck loss and any other code are
	 * ignored.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			if(focusChange == AudioManager.AUDIOFOCUS_GAIN){
				onGainFocus();
			}
			else if(focusChange == AudioManager.AUDIOFOCUS_LOSS){
				onLossFocus();
			}
			else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){
				onLossFocus();
			}
		}
		
	};
	
	//=========================
	// 音频焦点变化处理
	//=========================
	/**
	 * 获得焦点了，停止通话
	 */
	public void onGainFocus() {
		// Reports a call end only if a call was recorded; otherwise onPhoneOff returns without a
		// callback.
		onPhoneOff();
	}

	private boolean isHeadsetInsertedWhenPhoning = false;
	/**
	 * 失去焦点
	 */
	public void onLossFocus() {
		// Checks the real call state, because focus can be lost for reasons other than a call. A
		// null TelephonyManager is treated as not phoning.
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null)
        {
            int state = tm.getCallState();
            if(state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING){
            	onPhoning();
            }
            else {
            	doOnLossFocus();
            }
        }
        else {
        	doOnLossFocus();
        }
	}

	private void doOnLossFocus() {
	}
	//=========================
	
	//=========================
	// AudioManager 监听处理
	//=========================
	private boolean isRequestAudioFocus = false;
	/**
	 * 请求获取音频焦点
	 */
	public void requestAudioFocus()
	{
		if(mAudioManager == null)
			mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	    if(mAudioManager == null)
	        return;
	    mAudioManager.requestAudioFocus(mAudioFocusListener,
	            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	    // Set without checking the request result; abandonAudioFocus uses it to skip abandoning
	    // when nothing was requested.
	    isRequestAudioFocus = true;
	}
	
	/**
	 * 放弃播放焦点
	 */
	public void abandonAudioFocus()
	{
		if(mAudioManager == null)
			mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	    if(mAudioManager == null)
	        return;
	    if(isRequestAudioFocus)
	    {
	    	mAudioManager.abandonAudioFocus(mAudioFocusListener);
	    	isRequestAudioFocus = false;
	    }
	}
	//=========================
	
	
	
	//=========================
	// PhoneListener 监听处理
	//=========================
	private boolean isRegisterPhoneListener = false;
	/**
	 * 注册电话状态监听
	 */
	public void registerPhoneListener()
	{
		TelephonyManager tmgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
	    if(tmgr != null)
	    {
	        // If listen throws, the flag stays false, so unregisterPhoneListener will not call
	        // listen again.
	        try
	        {
	        	tmgr.listen(mPhoneStateListener,
	                PhoneStateListener.LISTEN_CALL_STATE);
	        	isRegisterPhoneListener = true;
	        }
	        catch(Exception e)
	        {
	        	isRegisterPhoneListener = false;
	        }
	    }
	}
	
	/**
	 * 反注册电话状态监听
	 */
	public void unregisterPhoneListener()
	{
	    TelephonyManager tmgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
	    if(tmgr != null && isRegisterPhoneListener)
	    {
	        tmgr.listen(mPhoneStateListener,
	                PhoneStateListener.LISTEN_NONE);
	        isRegisterPhoneListener = false;
	    }
	}
	
	
	
	
	
	/**
	 * 电话状态监听
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener(){
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	        // Both ringing and off-hook count as phoning. Going from RINGING to OFFHOOK reports
	        // only once, because onPhoning ignores repeats.
	        if(state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING)
	        	onPhoning();
	        else if(state == TelephonyManager.CALL_STATE_IDLE)
	        	onPhoneOff();
	    }
	};
	
	/**
	 * Zero-length array used only as the monitor guarding isPhoning.
	 */
	private byte[] phoningLock = new byte[0];
	private boolean isPhoning = false;
	/**
	 * 正在通话状态，这个接口避免频繁调用
	 */
	private void onPhoning()
	{
		// The flag is tested and set together under the lock, so two callers cannot both report
		// the same transition; the callback itself runs outside the lock.
		synchronized (phoningLock){
			if(isPhoning)
				return;
			isPhoning = true;
		}
		doOnPhoning();
	}
	
	/**
	 * 通话状态解除，这个接口也是避免频繁调用
	 */
	private void onPhoneOff()
	{
		synchronized (phoningLock){
			if(!isPhoning)
				return;
			isPhoning = false;
		}
		doOnPhoneOff();
	}

	/**
	 * 是否正在通话
     */
	public boolean isPhoning(){
		synchronized (phoningLock){
			return isPhoning;
		}
	}
	
	/**
	 * 通话状态接口处理
	 */
	private void doOnPhoning()
	{
		// With no listener set, call events are dropped, though isPhoning still updates.
		if(phoneAndHeadsetStateListener != null){
			phoneAndHeadsetStateListener.doOnPhoning();
		}
	}
	
	/**
	 * 通话状态解除
	 */
	private void doOnPhoneOff()
	{
		if(phoneAndHeadsetStateListener != null){
			phoneAndHeadsetStateListener.doOnPhoneOff();
		}
	}
	
	private boolean isWiredHeadsetOn() {
		if(mAudioManager == null)
			mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	    if(mAudioManager == null) 
	        return false;
	    
	    return mAudioManager.isWiredHeadsetOn();
	}
	//=========================

	
	//=========================
	// AlermHeadset 监听处理
	//=========================
	public static final String ALARM_ALERT_ACTION = "com.android.alarmclock.ALARM_ALERT";
	/**
	 * 注册广播，监听耳机插拔
	 */
	public void registerAlermHeadsetReceiver(){
	    IntentFilter ahFilter = new IntentFilter();
	    ahFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		ahFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		mContext.registerReceiver(mAlermHeadsetReceiver, ahFilter);
	}
	
	
	public void unregisterAlermHeadsetReceiver(){
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered; it is caught here, so a second call only prints a stack trace.
		try {
			mContext.unregisterReceiver(mAlermHeadsetReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private BroadcastReceiver mAlermHeadsetReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Intent.ACTION_HEADSET_PLUG.equals(action))
			{
			   // The plug state extra is 0 for unplugged and any other value for plugged; a
			   // missing extra defaults to 0 and reads as unplugged.
			   int state = intent.getIntExtra("state", 0);
			   if(state == 0)
			   {
				   onHeadsetOff();
			   }
			   else
			   {
				   onHeadsetOn(context);
			   }
			}
			else if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action))
			{
				// The becoming-noisy broadcast fires when audio is about to move off headphones to
				// the speaker, so it is handled the same as an unplug.
				onHeadsetOff();
			}
		}
	};
	
	private void onHeadsetOff(){
		if(phoneAndHeadsetStateListener != null){
			phoneAndHeadsetStateListener.onHeadsetOff();
		}
	}
	
	private void onHeadsetOn(Context context) {
	    if(phoneAndHeadsetStateListener != null){
	    	phoneAndHeadsetStateListener.onHeadsetOn();
		}
	}
	//=========================
	
	public interface PhoneAndHeadsetStateListener
	{
		public void onHeadsetOn();
		public void onHeadsetOff();
		public void doOnPhoning();
		public void doOnPhoneOff();
	}
	private PhoneAndHeadsetStateListener phoneAndHeadsetStateListener;
	/**
	 * Only one listener is kept; a later call replaces it, and null stops all forwarding.
	 */
	public void setPhoneAndHeadsetStateListener(PhoneAndHeadsetStateListener phoneAndHeadsetStateListener)
	{
		this.phoneAndHeadsetStateListener = phoneAndHeadsetStateListener;
	}
}
