/*
 * Runs the app once outside a test suite and prints what its main screen shows. main runs the
 * nested Run class through JUnit, where HostRunner supplies the Robolectric sandbox and the server
 * settings, and then prints any failure traces. Run launches the app and waits for the explore
 * list to fill. It then prints each tab's label, the explore header and one line per track.
 */
package com.norraro.musicplayer.host;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TabWidget;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norraro.musicplayer.TabExploreActivity;
import com.norraro.musicplayer.TabMainActivity;
import com.norraro.musicplayer.soundclound.object.TrackObject;
import com.yello.musicplayer.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;

/**
 * Starts the app in its host, Robolectric, against the stand-in server and prints what the main
 * screen shows: mvn -q test-compile exec:java@start-app
 */
public class StartApp {

    public static void main(String[] args) {
        // Running Run through JUnitCore is what gives it the Robolectric sandbox named in
        // @RunWith.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // the sandbox leaves threads behind that would keep the JVM running
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(HostRunner.class)
    public static class Run {
        @Test
        public void start() {
            AppHost.launch();
            System.out.println("Stand-in server: " + AppHost.server().getBaseUrl());
            // The list counts as loaded once it holds more than one track. After the timeout, the
            // run fails with this message.
            if (!AppHost.waitFor(() -> explore() != null && explore().getCount() > 1)) {
                throw new AssertionError("The main screen did not show the explore list");
            }
            TabWidget tabs = AppHost.find(TabMainActivity.class).getTabHost().getTabWidget();
            StringBuilder line = new StringBuilder("Tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // Each tab's label is the text of its tv_tab_name view, which gives a line such as
                // "Tabs: [a] [b]".
                line.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tv_tab_name)).getText())
                        .append(']');
            }
            System.out.println(line);
            Activity explore = AppHost.find(TabExploreActivity.class);
            System.out.println(((TextView) explore.findViewById(R.id.tv_header)).getText() + ":");
            ListAdapter adapter = explore();
            for (int i = 0; i < adapter.getCount(); i++) {
                TrackObject track = (TrackObject) adapter.getItem(i);
                // A top-music row prints the title_itunes string instead of its title and user
                // name.
                System.out.println("  " + (track.isTopMusic() ? explore.getString(R.string.title_itunes)
                        : track.getTitle() + " - " + track.getUsername()));
            }
        }

        /**
         * Returns null until the explore tab's activity exists, so waitFor can poll it before the
         * tab opens.
         */
        private static ListAdapter explore() {
            TabExploreActivity explore = AppHost.find(TabExploreActivity.class);
            ListAdapter adapter = explore == null ? null
                    : ((PullToRefreshListView) explore.findViewById(R.id.list_songs)).getRefreshableView().getAdapter();
            // the pull to refresh list adds its own header row
            return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
                    : adapter;
        }
    }
}
