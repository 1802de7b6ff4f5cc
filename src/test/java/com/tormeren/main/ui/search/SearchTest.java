package com.tormeren.main.ui.search;

import static com.tormeren.main.MainTestRig.settle;
import static com.tormeren.main.MainTestRig.startBackend;
import static com.tormeren.main.MainTestRig.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tormeren.backend.Backend;
import com.tormeren.main.R;
import com.tormeren.main.adapter.GameItemAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void recommendationsFirstThenAWordListsItsGamesAndEmptyIsRefused() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup reco = activity.findViewById(R.id.ll_reco);
        // Two recommendations are loaded from the backend before anything is typed.
        waitUntil(() -> reco.getChildCount() == 2);

        EditText input = activity.findViewById(R.id.et_search);
        // Setting the text alone starts the search; no submit action is performed.
        input.setText("和平");
        RecyclerView results = activity.findViewById(R.id.rv_content);
        waitUntil(() -> ((GameItemAdapter) results.getAdapter()).getData().size() == 1);
        assertEquals("s1", ((GameItemAdapter) results.getAdapter()).getData().get(0).id);

        // Input made only of spaces counts as empty. It is refused with a toast and not searched.
        input.setText("  ");
        settle();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }
}
