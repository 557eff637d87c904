/*
 * Declares what a playable list item offers: the URL to play, plus Parcel transport.
 */
package base;

import android.os.Parcelable;

/**
 * An item that a player opens: it names the URL to play and travels through a Parcel.
 */
public interface BasePlayListItem extends Parcelable {
    String getPlayVideoUrl();
}
