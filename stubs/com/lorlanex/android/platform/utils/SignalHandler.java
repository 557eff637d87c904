// Replacement for the app platform's owner-bound Handler, which this module cannot have.
package com.lorlanex.android.platform.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler on the main looper that holds its owner weakly and hands each message to
 * handleMessage(owner, msg) while the owner lives. The signal sends keep one pending message per
 * what: a new one replaces the one waiting.
 */
public abstract class SignalHandler<T> extends Handler {
    private final WeakReference<T> mReference;

    public SignalHandler(T reference) {
        super(Looper.getMainLooper());
        mReference = new WeakReference<>(reference);
    }

    @Override
    public final void handleMessage(Message msg) {
        T reference = mReference.get();
        if (reference != null) {
            handleMessage(reference, msg);
        }
    }

    protected abstract void handleMessage(T reference, Message msg);

    public boolean sendSignalMessage(Message msg) {
        removeMessages(msg.what);
        return sendMessage(msg);
    }

    public boolean sendSignalMessageDelayed(Message msg, long delayMillis) {
        removeMessages(msg.what);
        return sendMessageDelayed(msg, delayMillis);
    }
}
