/*
 * obtain always allocates a fresh, empty Bundle; nothing is taken back or reused.
 */
package playerbase.event;

import android.os.Bundle;

/**
 * Hands out the Bundle an event carries. Listeners may keep what they get, so each call gives a
 * new one.
 */
public class BundlePool {

    public static Bundle obtain() {
        return new Bundle();
    }
}
