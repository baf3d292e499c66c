/*
 * Exercises the playlist tab with downloaded songs 2001 to 2003 written before start.
 * openPlaylists() opens tab 3 and keeps the tab and its playlist list view in fields. The tests
 * create, rename and delete playlists, play them, use the track picker opened from a playlist's
 * detail fragment, and act on the songs in that detail. data() returns the data manager's shared
 * playlist list, so assertions see the same objects the screens change.
 */
package com.norraro.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.fragment.FragmentPlaylistDetail;
import com.norraro.musicplayer.host.AppHost;
import com.norraro.musicplayer.object.PlaylistObject;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.yello.musicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class PlaylistTest extends AppTestBase {
    private TabPlaylistActivity tab;
    private ListView playlists;

    @Before
    public void openPlaylists() throws Exception {
        writeDownloadedSongs(2001, 2002, 2003);
        startApp();
        main.showTab(3);
        AppHost.step();
        tab = AppHost.find(TabPlaylistActivity.class);
        playlists = (ListView) tab.findViewById(R.id.list_playlist);
    }

    private ArrayList<PlaylistObject> data() {
        return TotalDataManager.getInstance().getListPlaylistObjects();
    }

    private void typeName(String name) {
        ((EditText) shadowOf(latestDialog()).getView()).setText(name);
        clickPositive();
    }

    private FragmentPlaylistDetail openDetail(int position) {
        click(row(playlists, position).findViewById(R.id.layout_root));
        // After the row click, the detail fragment is looked up by its tag in the tab's fragment
        // manager.
        return (FragmentPlaylistDetail) tab.getSupportFragmentManager()
                .findFragmentByTag(TabPlaylistActivity.TAG_PLAYLIST_DETAIL);
    }

    /** Opens the picker from the playlist's detail and checks the songs at these positions. */
    private SelectTrackActivity pick(FragmentPlaylistDetail detail, int... positions) {
        click(detail.getView().findViewById(R.id.btn_add_track));
        SelectTrackActivity picker = (SelectTrackActivity) AppHost.top();
        ListView songs = (ListView) picker.findViewById(R.id.list_songs);
        // Each position toggles the checkbox on that row of the picker's song list.
        for (int position : positions) {
            click(row(songs, position).findViewById(R.id.cb_select));
        }
        return picker;
    }

    @Test
    public void theDefaultPlaylistIsThereAndANamedOneIsCreated() {
        assertEquals(1, playlists.getAdapter().getCount());
        // The default playlist has id -1 and is named Favourites.
        assertEquals(-1L, data().get(0).getId());
        assertEquals("Favourites", data().get(0).getName());
        click(tab.findViewById(R.id.btn_add_playlist));
        // A name that is a single space is rejected with a toast, and the count stays at one.
        typeName(" ");
        assertEquals(tab.getString(R.string.info_playlistname_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, playlists.getAdapter().getCount());
        click(tab.findViewById(R.id.btn_add_playlist));
        typeName("Road trip");
        assertEquals(2, playlists.getAdapter().getCount());
        assertEquals("Road trip", data().get(1).getName());
    }

    @Test
    public void aPlaylistIsRenamedThenDeletedAfterConfirmation() {
        click(tab.findViewById(R.id.btn_add_playlist));
        typeName("Road trip");
        click(row(playlists, 1).findViewById(R.id.img_menu));
        // Menu item 1 opens the rename dialog pre-filled with the current name. Item 2 asks for
        // confirmation, and deletion happens on the positive button.
        clickDialogItem(1);
        assertEquals("Road trip", ((EditText) shadowOf(latestDialog()).getView()).getText().toString());
        typeName("Evening");
        assertEquals("Evening", data().get(1).getName());
        click(row(playlists, 1).findViewById(R.id.img_menu));
        clickDialogItem(2);
        clickPositive();
        assertEquals(1, playlists.getAdapter().getCount());
    }

    @Test
    public void playAllPlaysTheFirstTrackAndAnEmptyPlaylistNothing() {
        click(row(playlists, 0).findViewById(R.id.img_menu));
        // Play all on the still empty default playlist shows the no-song toast instead of opening
        // the player.
        clickDialogItem(0);
        assertEquals(tab.getString(R.string.info_no_song_play), ShadowToast.getTextOfLatestToast());
        SelectTrackActivity picker = pick(openDetail(0), 1, 2);
        click(picker.findViewById(R.id.btn_done));
        click(row(playlists, 0).findViewById(R.id.img_menu));
        clickDialogItem(0);
        assertTrue(AppHost.top() instanceof PlayTrackActivity);
        waitFor(() -> SoundCloundDataMng.getInstance().getPlayer() != null
                && SoundCloundDataMng.getInstance().getPlayer().isPlaying());
        // After picking positions 1 and 2, play all is expected to start from track 2002.
        assertEquals(2002, SoundCloundDataMng.getInstance().getCurrentTrackObject().getId());
    }

    @Test
    public void thePickerSelectsFiltersAndAddsWhatIsSelectedOnly() {
        FragmentPlaylistDetail detail = openDetail(0);
        SelectTrackActivity picker = pick(detail, 0);
        TextView header = (TextView) picker.findViewById(R.id.tv_header);
        TextView selectAll = (TextView) picker.findViewById(R.id.btn_select_all);
        // The header counts the checked songs. Select all checks all three and flips its label to
        // unselect all, and a second click clears every check.
        assertEquals("1 selected", header.getText().toString());
        click(selectAll);
        assertEquals("3 selected", header.getText().toString());
        assertEquals(picker.getString(R.string.title_unselect_all), selectAll.getText().toString());
        click(selectAll);
        assertEquals("0 selected", header.getText().toString());
        ListView songs = (ListView) picker.findViewById(R.id.list_songs);
        ((EditText) picker.findViewById(R.id.ed_seach)).setText("song 2003");
        waitFor(() -> songs.getAdapter().getCount() == 1);
        click(row(songs, 0).findViewById(R.id.cb_select));
        // Checking the only row left after filtering turns the label back to unselect all.
        assertEquals(picker.getString(R.string.title_unselect_all), selectAll.getText().toString());
        click(picker.findViewById(R.id.btn_done));
        assertNull(AppHost.find(SelectTrackActivity.class));
        PlaylistObject favourites = data().get(0);
        assertEquals(1, favourites.getListTrackObjects().size());
        assertTrue(favourites.isSongAlreadyExited(2003));
        // The count reads 1 song in the singular and, as checked later, 2 songs for more than one.
        assertEquals("1 song", ((TextView) detail.getView().findViewById(R.id.tv_number_musics)).getText().toString());

        pick(detail, 0, 2);
        click(AppHost.top().findViewById(R.id.btn_done));
        assertEquals(1, favourites.getListTrackObjects().size());
        // After done, the playlist is expected to hold just track 2001, so the checked set decides
        // the contents rather than being added to what was there.
        assertTrue(favourites.isSongAlreadyExited(2001));
    }

    @Test
    public void theDetailPlaysRemovesSharesAndGoesBack() {
        FragmentPlaylistDetail detail = openDetail(0);
        click(pick(detail, 0, 1, 2).findViewById(R.id.btn_done));
        ListView songs = (ListView) detail.getView().findViewById(R.id.list_songs);
        assertEquals(3, songs.getAdapter().getCount());
        assertEquals("Favourites", ((TextView) detail.getView().findViewById(R.id.tv_playlist_name)).getText().toString());

        click(row(songs, 2).findViewById(R.id.img_menu));
        clickDialogItem(0);
        Intent share = AppHost.externalIntents().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());

        click(row(songs, 1).findViewById(R.id.img_menu));
        // Menu item 1 removes the row's song, 2002, from both the list and the playlist data.
        clickDialogItem(1);
        assertEquals(2, songs.getAdapter().getCount());
        assertFalse(data().get(0).isSongAlreadyExited(2002));
        assertEquals("2 songs", ((TextView) detail.getView().findViewById(R.id.tv_number_musics)).getText().toString());

        // After the removal, row 1 holds 2003, and that is the track the click plays.
        click(row(songs, 1).findViewById(R.id.layout_root));
        waitFor(() -> SoundCloundDataMng.getInstance().getPlayer() != null
                && SoundCloundDataMng.getInstance().getPlayer().isPlaying());
        assertEquals(2003, SoundCloundDataMng.getInstance().getCurrentTrackObject().getId());
        // Back is sent with a null event, and step() runs before the detail is used again.
        AppHost.top().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        AppHost.step();

        click(detail.getView().findViewById(R.id.btn_play_all));
        waitFor(() -> SoundCloundDataMng.getInstance().getCurrentTrackObject().getId() == 2001);
        AppHost.top().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        AppHost.step();

        // The back button drops the detail fragment, shows the home playlist fragment again, and
        // leaves backStack(null) returning false.
        click(detail.getView().findViewById(R.id.btn_back));
        assertNull(tab.getSupportFragmentManager().findFragmentByTag(TabPlaylistActivity.TAG_PLAYLIST_DETAIL));
        assertFalse(tab.getSupportFragmentManager().findFragmentById(R.id.fragment_home_playlist).isHidden());
        assertFalse(tab.backStack(null));
        assertEquals(View.VISIBLE, playlists.getVisibility());
    }
}
