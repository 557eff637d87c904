/*
 * Tests how SimplePlayListItem chooses a URL among its definitions, and its Parcel round trip. The
 * first test checks the no-argument URL choice, the reverse lookup from URL to definition, and
 * that name, start position and every definition survive writeParcelable and readParcelable. The
 * second checks the fallback from a missing or empty definition to a lower one.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimplePlayListItemTest {

    @Test
    public void picksDefinitionUrlAndTravelsThroughParcel() {
        SimplePlayListItem item = new SimplePlayListItem();
        item.setName("lesson");
        item.setStartPlayPosition(1500);
        item.addSupportVideoDefinition(new VideoDefinition(VideoDefinition.HD, "http://hd"));
        item.addSupportVideoDefinition(new VideoDefinition(VideoDefinition.STANDARTD, "http://sd"));
        assertEquals("http://sd", item.getPlayVideoUrl(VideoDefinition.STANDARTD));
        // With HD and standard both present, the no-argument form returns HD.
        assertEquals("http://hd", item.getPlayVideoUrl());
        assertEquals(VideoDefinition.STANDARTD, item.getVideoDefinitionByUrl("http://sd"));

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // Rewinds to 0 so that readParcelable starts at the written item.
        parcel.setDataPosition(0);
        SimplePlayListItem copy = parcel.readParcelable(SimplePlayListItem.class.getClassLoader());
        parcel.recycle();
        assertEquals("lesson", copy.getName());
        assertEquals(1500, copy.getStartPlayPosition());
        assertEquals("http://hd", copy.getVideoUrlByDefinition(VideoDefinition.HD));
        assertEquals("http://sd", copy.getVideoUrlByDefinition(VideoDefinition.STANDARTD));
    }

    @Test
    public void fallsBackFromUltraToHdToStandard() {
        SimplePlayListItem item = new SimplePlayListItem();
        assertFalse(item.isValidVideo());
        assertNull(item.getPlayVideoUrl(VideoDefinition.ULTRA));
        // An empty item maps no URL to a definition and answers -1.
        assertEquals(-1, item.getVideoDefinitionByUrl(""));

        item.addSupportVideoDefinition(new VideoDefinition(VideoDefinition.STANDARTD, "http://sd"));
        // An HD entry with an empty URL counts as absent, so asking for HD below falls back to
        // standard.
        item.addSupportVideoDefinition(new VideoDefinition(VideoDefinition.HD, ""));
        assertTrue(item.isValidVideo());
        assertEquals("http://sd", item.getPlayVideoUrl(VideoDefinition.HD));
        item.addSupportVideoDefinition(new VideoDefinition(VideoDefinition.HD, "http://hd"));
        // Once an HD entry with a URL is added, a request for the missing ULTRA falls back to it.
        assertEquals("http://hd", item.getPlayVideoUrl(VideoDefinition.ULTRA));
        item.addSupportVideoDefinition(new VideoDefinition(VideoDefinition.ULTRA, "http://uhd"));
        // Definition number 4 also resolves to the ULTRA URL, and so does the no-argument form.
        assertEquals("http://uhd", item.getPlayVideoUrl(4));
        assertEquals("http://uhd", item.getPlayVideoUrl());
    }
}
