/*
 * Checks that PhoneAndHeadsetListener turns headset broadcasts, call states and audio-focus
 * changes into one stream of callbacks, and that AudioFocusUtil asks its listener to pause on
 * every kind of focus loss. Each callback appends a string to calls, and the whole list is
 * compared in one assertion, so the order of steps inside a test matters. Broadcasts go through
 * the application context and are delivered by idling the main looper, while call states and focus
 * changes are driven through the Robolectric shadows of TelephonyManager and AudioManager.
 */
package io.vov.vitamio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneAndAudioFocusTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * Both shadows come from the same application context the listeners get, so the requests and
     * call states seen here are theirs.
     */
    private final ShadowAudioManager audio = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    private final ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

    /**
     * sendBroadcast only queues delivery; idling the main looper runs the receivers before the
     * next step.
     */
    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callsFocusAndHeadsetReachOneListener() {
        PhoneAndHeadsetListener listener = new PhoneAndHeadsetListener(context);
        listener.setPhoneAndHeadsetStateListener(new PhoneAndHeadsetListener.PhoneAndHeadsetStateListener() {
            public void onHeadsetOn() {
                calls.add("headset on");
            }

            public void onHeadsetOff() {
                calls.add("headset off");
            }

            public void doOnPhoning() {
                calls.add("phoning");
            }

            public void doOnPhoneOff() {
                calls.add("phone off");
            }
        });
        listener.registerAlermHeadsetReceiver();
        // A state of 1 means plugged in and is reported as "headset on".
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // With no state extra the plug intent counts as unplugged, giving the first "headset off".
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        // Becoming noisy also reports "headset off".
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        listener.unregisterAlermHeadsetReceiver();
        // A second unregister must not throw, and the plug broadcast after it must not arrive: the
        // list has no second "headset on".
        listener.unregisterAlermHeadsetReceiver();
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));

        // A ringing call is reported once however often it rings, and ends when the line is idle.
        listener.registerPhoneListener();
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Going off-hook straight after ringing adds no second "phoning".
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(listener.isPhoning());
        // The idle state yields "phone off".
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        listener.unregisterPhoneListener();

        // A lost focus is a call only while the line is busy; the focus coming back ends it.
        listener.requestAudioFocus();
        // The listener is taken from the last focus request the shadow recorded and called
        // directly to simulate focus changes.
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        // With the line idle a full loss adds nothing and isPhoning stays false.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(listener.isPhoning());
        // The phone listener is gone, so this call state adds nothing by itself; it only makes the
        // next focus loss happen on a busy line.
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // A transient loss on the busy line reports "phoning", and the gain that follows reports
        // "phone off".
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        listener.abandonAudioFocus();
        // Abandoning hands a listener back to AudioManager.
        assertNotNull(audio.getLastAbandonedAudioFocusListener());
        assertEquals(List.of("headset on", "headset off", "headset off", "phoning", "phone off", "phoning", "phone off"), calls);
    }

    @Test
    public void focusLossAsksToPause() {
        AudioFocusUtil util = new AudioFocusUtil(context);
        util.setOnAudioFocusChangeListener(() -> calls.add("pause"));
        // Releasing before any request abandons nothing.
        util.releaseAudioFocus();
        assertNull(audio.getLastAbandonedAudioFocusRequest());
        util.requestFocus();
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        // A ducking loss asks for a pause, like both losses below; the gain between them asks for
        // nothing, giving three pauses.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        util.releaseAudioFocus();
        assertNotNull(audio.getLastAbandonedAudioFocusRequest());
        assertEquals(List.of("pause", "pause", "pause"), calls);
    }
}
