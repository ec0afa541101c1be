/*
 * Tests AdCardAdapter's registry. A second registration for a model class replaces both its holder
 * and its click listener. Models of different classes get different view types. add with an index
 * places a card ahead of the others. loadAds is also shown to leave the list unchanged when the ad
 * load brings nothing.
 */
package com.cyleto.nboost.boost.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.cyleto.nboost.boost.card.holder.HeaderViewHolder;
import com.cyleto.nboost.boost.card.holder.ResultViewHolder;
import com.cyleto.nboost.boost.card.model.HeaderModel;
import com.cyleto.nboost.boost.e.b.ResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdCardAdapterTest {

    @Test
    public void eachModelGetsTheHolderAndListenerLastRegisteredForIt() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        final List<String> clicks = new ArrayList<>();
        AdCardAdapter adapter = new AdCardAdapter();
        // This first listener is replaced by the second ResultModel registration, so "old" must
        // never be recorded.
        adapter.register(ResultModel.class, ResultViewHolder.class, (ResultViewHolder.OnResultClickListener) m -> clicks.add("old"));
        adapter.register(HeaderModel.class, HeaderViewHolder.class);
        adapter.register(ResultModel.class, ResultViewHolder.class, (ResultViewHolder.OnResultClickListener) m -> clicks.add("new " + m.getType()));
        // The model's getType() returns this first argument, 3, which the click records as "new
        // 3".
        adapter.add(CardFactory.createCard(new ResultModel(3, "Cool", "CPU cooler", "", 0, 0xFF00ACC1)));
        // Index 0 puts the header ahead of the result card: position 0 is the header and position
        // 1 the result.
        adapter.add(CardFactory.createCard(new HeaderModel()), 0);

        assertEquals(2, adapter.getItemCount());
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        AdCardAdapter.CardHolder header = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        AdCardAdapter.CardHolder result = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        assertTrue(header instanceof HeaderViewHolder);
        assertTrue(result instanceof ResultViewHolder);
        // The listener is reached through binding, and exactly one entry proves that only the
        // later registration's listener answers.
        adapter.bindViewHolder(result, 1);
        result.itemView.performClick();
        assertEquals("[new 3]", clicks.toString());

        // The stand-in network never fills, so loading ads adds no card.
        adapter.loadAds();
        // Idling lets anything the ad load posts to the main thread run before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getItemCount());
    }
}
