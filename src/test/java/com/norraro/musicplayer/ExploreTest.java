/*
 * Checks the explore tab against the catalogue AppHost serves: the first page with its chart row,
 * pull to refresh, paging at the last row, typed and genre search, country charts and the track
 * menu. Each test starts the app in openExplore, and the helpers read the list through its
 * unwrapped adapter, where position 0 is the chart row and tracks start at 1.
 */
package com.norraro.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.fragment.FragmentExploreHome;
import com.norraro.musicplayer.host.AppHost;
import com.norraro.musicplayer.object.PlaylistObject;
import com.norraro.musicplayer.setting.SettingManager;
import com.norraro.musicplayer.soundclound.object.TopMusicObject;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.yello.musicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

public class ExploreTest extends AppTestBase {
    private TabExploreActivity explore;

    @Before
    public void openExplore() {
        startApp();
        explore = AppHost.find(TabExploreActivity.class);
    }

    private TrackObject track(int position) {
        return (TrackObject) adapter(exploreList()).getItem(position);
    }

    /**
     * onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key; the step runs the
     * work it posts.
     */
    private void search(String text) {
        EditText search = (EditText) explore.findViewById(R.id.ed_seach);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.step();
    }

    @Test
    public void firstLoadShowsTheChartRowThenAPageOfTracks() {
        // 51 rows: the chart row plus a page of 50 tracks.
        assertEquals(51, adapter(exploreList()).getCount());
        assertTrue(track(0).isTopMusic());
        assertEquals(1001, track(1).getId());
        assertEquals(View.GONE, explore.findViewById(R.id.tv_no_result).getVisibility());
    }

    /**
     * Pulls the list down and lets the refresh run; the shown list stays whole while the new one is
     * fetched, then the same list comes back with the chart row on top.
     */
    private void pullToRefresh() throws Exception {
        ListAdapter before = adapter(exploreList());
        int count = before.getCount();
        long first = track(1).getId();
        FragmentExploreHome home = (FragmentExploreHome) explore.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_home_explore);
        // The fragment's task before the pull, so a new refresh task can be told apart from it.
        Object previousTask = ReflectionHelpers.getField(home, "mDBTask");
        PullToRefreshListView pull = (PullToRefreshListView) explore.findViewById(R.id.list_songs);
        long time = SystemClock.uptimeMillis();
        // All events share one timestamp; a press at y 10, dragged in 20 px steps to 600 and
        // released, pulls far enough to start a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(pull.isRefreshing());
        // Once the fragment holds a new task, get blocks up to 10 s until its background work
        // ends.
        waitFor(() -> ReflectionHelpers.getField(home, "mDBTask") != previousTask);
        ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(home, "mDBTask")).get(10, TimeUnit.SECONDS);
        // Right after the fetch either the adapter was already replaced or the old one still holds
        // every row, so the list never shows half loaded.
        assertTrue(adapter(exploreList()) != before || before.getCount() == count);
        waitFor(() -> adapter(exploreList()) != before && !pull.isRefreshing());
        assertEquals(count, adapter(exploreList()).getCount());
        assertTrue(track(0).isTopMusic());
        // A refresh reloads the same first page, so the first track is unchanged.
        assertEquals(first, track(1).getId());
    }

    @Test
    public void pullToRefreshLoadsTheListAgainAfterASearchToo() throws Exception {
        // Two refreshes in a row, then two more after a search, where a refresh must reload the
        // search results rather than the home list.
        pullToRefresh();
        pullToRefresh();
        assertEquals(51, adapter(exploreList()).getCount());
        assertEquals(1001, track(1).getId());
        search("ocean");
        // 6 rows: the chart row plus 5 matches.
        waitFor(() -> adapter(exploreList()).getCount() == 6);
        pullToRefresh();
        pullToRefresh();
        assertTrue(track(1).getTitle().endsWith("Ocean"));
    }

    @Test
    public void lastRowLoadsTheNextPageUntilAPageIsEmpty() {
        FragmentExploreHome home = (FragmentExploreHome) explore.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_home_explore);
        // Called directly, as the list would when scrolled to its end.
        home.onLastItemVisible();
        // 51 rows plus a page of 5 gives 56, with ids running on from 1001 to 1055 across both
        // pages.
        waitFor(() -> adapter(exploreList()).getCount() == 56);
        for (int i = 1; i < 56; i++) {
            assertEquals(1000 + i, track(i).getId());
        }
        // The next page is empty; after 500 ms a further call must add nothing and the footer must
        // be hidden.
        home.onLastItemVisible();
        AppHost.waitFor(() -> false, 500);
        home.onLastItemVisible();
        AppHost.step();
        assertEquals(56, adapter(exploreList()).getCount());
        assertEquals(View.GONE, explore.findViewById(R.id.footer_home).getVisibility());
    }

    @Test
    public void typedSearchShowsMatchingTracksAndAnEmptyOneDoesNothing() {
        search("neon");
        // 7 rows: the chart row plus 6 tracks whose titles start with "Neon".
        waitFor(() -> adapter(exploreList()).getCount() == 7);
        for (int i = 1; i < 7; i++) {
            assertTrue(track(i).getTitle().startsWith("Neon"));
        }
        assertEquals("neon", SettingManager.getLastKeyword(app));
        ListAdapter before = adapter(exploreList());
        search("");
        AppHost.waitFor(() -> false, 300);
        // An empty search keeps the very same adapter object, not only the same rows.
        assertSame(before, adapter(exploreList()));
    }

    @Test
    public void genrePickerSearchesItsGenre() {
        click(explore.findViewById(R.id.btn_categories));
        GenreActivity genres = (GenreActivity) AppHost.top();
        ListView list = (ListView) genres.findViewById(R.id.list_genres);
        // "hip hop", a genre with a space
        click(row(list, 2).findViewById(R.id.layout_root));
        // The genre screen closes itself after the choice; 10 rows means 9 tracks.
        waitFor(() -> AppHost.find(GenreActivity.class) == null && adapter(exploreList()).getCount() == 10);
        for (int i = 1; i < 10; i++) {
            // Every result id is 1001 plus a multiple of 6 plus 2, e.g. 1003 and 1009.
            assertEquals(2, (track(i).getId() - 1001) % 6);
        }
        assertEquals(2, SettingManager.getSearchType(app));
    }

    @Test
    public void countryChoiceShowsItsChartAndAnEntrySearchesNameAndArtist() {
        click(explore.findViewById(R.id.img_country));
        CountryActivity countries = (CountryActivity) AppHost.top();
        ListView list = (ListView) countries.findViewById(R.id.list_country);
        // Row 2 of the country list is the one whose key is "FR".
        click(row(list, 2).findViewById(R.id.layout_root));
        ListView chart = (ListView) explore.findViewById(R.id.list_top_music);
        waitFor(() -> AppHost.find(CountryActivity.class) == null && chart.getAdapter() != null
                && chart.getAdapter().getCount() == 11);
        // The setting keeps the upper-case key while TotalDataManager is queried with the
        // lower-case one.
        assertEquals("FR", SettingManager.getKeyCountry(app));
        assertTrue(TotalDataManager.getInstance().getCountryObject("fr").isSelect());
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(explore.getString(R.string.title_itunes),
                ((TextView) explore.findViewById(R.id.tv_header)).getText().toString());
        TopMusicObject first = (TopMusicObject) chart.getAdapter().getItem(0);
        assertEquals("Velvet Fire", first.getName());
        // A chart entry searches its name and artist, giving the chart row plus one track carrying
        // both.
        click(row(chart, 0).findViewById(R.id.layout_root));
        waitFor(() -> adapter(exploreList()).getCount() == 2);
        assertEquals("Velvet Fire", track(1).getTitle());
        assertEquals("Sofia Hart", track(1).getUsername());
        assertEquals(View.VISIBLE, exploreList().getVisibility());
    }

    @Test
    public void trackOptionsAddToAPlaylistShareAndDownload() {
        click(row(exploreList(), 1).findViewById(R.id.img_menu));
        assertEquals(3, latestDialog().getListView().getCount());
        // Item 0 adds to a playlist; item 0 of the second dialog picks the first playlist.
        clickDialogItem(0);
        clickDialogItem(0);
        PlaylistObject favourites = TotalDataManager.getInstance().getListPlaylistObjects().get(0);
        assertTrue(favourites.isSongAlreadyExited(1001));

        click(row(exploreList(), 1).findViewById(R.id.img_menu));
        clickDialogItem(1);
        // The share goes through a chooser whose EXTRA_INTENT carries the text: title, newline,
        // uploader, newline, then more.
        Intent chooser = AppHost.externalIntents().get(0);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Broken Sky\nAnna Rivers\n"));

        click(row(exploreList(), 1).findViewById(R.id.img_menu));
        // Item 2 queues the download and switches the main screen to the download tab, whose badge
        // shows 1.
        clickDialogItem(2);
        assertTrue(TotalDataManager.getInstance().isAddedDownload(1001));
        assertSame(AppHost.find(TabDownloadActivity.class), main.getCurrentActivity());
        assertEquals("1", ((TextView) main.getTabWidget().getChildTabViewAt(1)
                .findViewById(R.id.tv_number_download)).getText().toString());
    }

    @Test
    public void downloadIsNotOfferedWhenTheConfigurationForbidsIt() {
        // With downloads disallowed the menu lists only two options.
        TotalDataManager.getInstance().setAllowDownload(false);
        click(row(exploreList(), 1).findViewById(R.id.img_menu));
        assertEquals(2, latestDialog().getListView().getCount());
    }
}
