package com.bk;

import static com.bk.OnlineFeedTest.checkActions;
import static com.bk.OnlineFeedTest.listener;
import static com.bk.OnlineFeedTest.message;
import static com.bk.OnlineFeedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bk.Activity.OnlineSmsActivity;
import com.bk.OnlineModule.model.ChatMessage;
import com.bk.adapters.StatusAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OnlineSmsActivityTest extends AppTest {

    @Test
    public void showsTheTopFeedPagedWithAdsAndRowActions() throws Exception {
        String[] titles = {"Online शायरी", "Online मेसेज", "Online स्टेटस"};
        OnlineSmsActivity a = null;
        for (int type = 0; type < 3; type++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineSmsActivity.class).putExtra("isshayri", type);
            a = Robolectric.buildActivity(OnlineSmsActivity.class, intent).setup().get();
            assertEquals(titles[type], a.getSupportActionBar().getTitle().toString());
        }
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        StatusAdapter adapter = (StatusAdapter) list.getAdapter();
        // The second page comes when the first page's last row is bound; ads then stand at 7, 14 and 21.
        waitFor(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return adapter.getItemCount() >= 23;
        });
        for (int i = 0, n = 0; i < 23; i++) {
            if (i > 0 && i % 7 == 0) {
                list.scrollToPosition(i);
                int at = i;
                waitFor(() -> list.findViewHolderForAdapterPosition(at) != null);
                assertSame(adapter.getItem(i), ((ViewGroup) list.findViewHolderForAdapterPosition(i).itemView).getChildAt(0));
                assertTrue(adapter.getItem(i) instanceof NativeExpressAdView);
            } else
                assertEquals(message("top", n++), ((ChatMessage) adapter.getItem(i)).getText());
        }
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        checkActions(a, row.findViewById(R.id.copy_button), row.findViewById(R.id.share_button),
                row.findViewById(R.id.whatsapp_button), message("top", 0));
    }

    @Test
    public void adThatFailsToLoadIsNotRequestedAgain() throws Exception {
        RecyclerView list = Robolectric.buildActivity(OnlineSmsActivity.class).setup().get().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 8
                && listener(((StatusAdapter) list.getAdapter()).getItem(7)) != null);
        StatusAdapter adapter = (StatusAdapter) list.getAdapter();
        AdListener failed = listener(adapter.getItem(7));
        failed.onAdFailedToLoad(3); // no fill
        assertSame(failed, listener(adapter.getItem(7)));
    }
}
