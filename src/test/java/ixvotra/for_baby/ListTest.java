/*
 * Checks the list screen under Robolectric: each test builds a fresh MainActivity after
 * Host.setUp, lays its RecyclerView out so every row is bound, then reads row texts and images,
 * follows the intents that row clicks start, runs the back press with its interstitial, and opens
 * S37 directly to check its first texts.
 */
package ixvotra.for_baby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListTest {
    private MainActivity list;
    private RecyclerView rows;

    @Before public void open() {
        Host.setUp();
        list = Robolectric.buildActivity(MainActivity.class).setup().get();
        rows = list.findViewById(R.id.my_recycler_view);
        rows.measure(0, 0);
        // The 200000 px height lets all 38 rows be laid out at once; with a screen-sized height,
        // row() would get no view holder for far positions and fail with a NullPointerException.
        rows.layout(0, 0, 1080, 200000);
    }

    private View row(int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test public void listShowsThirtyEightRowsAsksForABannerAndSubscribesToNews() {
        assertEquals(38, rows.getAdapter().getItemCount());
        // The age field shows the row position as text, so the first row reads "0" and the last
        // "37".
        View first = row(0), last = row(37);
        assertEquals("أنشوده الحروف", ((TextView) first.findViewById(R.id.tx_name)).getText().toString());
        assertEquals("0", ((TextView) first.findViewById(R.id.tx_age)).getText().toString());
        assertEquals(R.drawable.m001, shadowOf(((ImageView) first.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId());
        assertEquals("سنجوبة", ((TextView) last.findViewById(R.id.tx_name)).getText().toString());
        assertEquals("37", ((TextView) last.findViewById(R.id.tx_age)).getText().toString());
        assertEquals(R.drawable.m038, shadowOf(((ImageView) last.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId());
        assertNotNull(((AdView) list.findViewById(R.id.adView)).getAdRequest());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("news"));
    }

    @Test public void tappingRowNOpensScreenNPlusOne() {
        for (int n = 0; n < 38; n++) {
            row(n).performClick();
            // Rows 27 and 28 open the lowercase classes s28 and s29; every other row n opens
            // S(n+1), so row 0 opens S1 and row 36 opens S37.
            String screen = (n == 27 || n == 28 ? "s" : "S") + (n + 1);
            assertEquals("ixvotra.for_baby." + screen, shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test public void backShowsTheLoadedInterstitialLoadsTheNextAndCloses() {
        InterstitialAd ad = list.getMInterstitialAd();
        assertTrue(ad.isLoaded());
        boolean[] shown = {false};
        // The app's own listener is kept and called on close, so its follow-up still runs and the
        // isLoaded check below can see a freshly loaded ad.
        AdListener app = ad.getAdListener();
        ad.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                shown[0] = true;
                app.onAdClosed();
            }
        });
        list.onBackPressed();
        assertTrue(shown[0]);
        assertTrue(ad.isLoaded());
        assertTrue(list.isFinishing());
    }

    @Test public void rowThirtySixOpensS37OnTheFalaq() {
        Activity s37 = Robolectric.buildActivity(S37.class).setup().get();
        assertEquals("الفلق", ((TextView) s37.findViewById(R.id.s_name)).getText().toString());
        assertEquals("قُلۡ أَعُوذُ بِرَبِّ ٱلۡفَلَقِ", ((TextView) s37.findViewById(R.id.tex_soar)).getText().toString());
    }
}
