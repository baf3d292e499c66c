package com.norraro.musicplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norraro.musicplayer.dataMng.TotalDataManager;
import com.norraro.musicplayer.host.AppHost;
import com.norraro.musicplayer.host.HostRunner;
import com.norraro.musicplayer.soundclound.SoundCloundDataMng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.Parse;
import com.yello.musicplayer.R;
import com.ypyproductions.task.IDBCallback;
import com.ypyproductions.utils.DBListExcuteAction;
import com.ypyproductions.utils.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Starts the app as a user does and works its screens through their own views.
 */
@RunWith(HostRunner.class)
public abstract class AppTestBase {
    protected Application app = RuntimeEnvironment.getApplication();
    protected TabMainActivity main;

    /** Launches the app and waits for the explore list of the main screen. */
    protected void startApp() {
        AppHost.launch();
        waitFor(() -> AppHost.find(TabMainActivity.class) != null && exploreList() != null
                && adapter(exploreList()).getCount() > 1);
        main = AppHost.find(TabMainActivity.class);
    }

    /**
     * Ends the process: queued saves finish and every singleton lets go of its data; the next test
     * gets a device with nothing the app saved.
     */
    @After
    public void endProcess() throws Exception {
        restartProcess();
        for (File folder : new File[] { new File(Environment.getExternalStorageDirectory(), app.getPackageName()),
                IOUtils.getDiskCacheDir(app, "cache") }) {
            if (folder.isDirectory()) {
                try (Stream<Path> paths = Files.walk(folder.toPath())) {
                    paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
        }
        ImageLoader.getInstance().destroy();
        // the next test is a new process, in which the app initialises Parse again; its offline
        // queue, never started here, is dropped without being stopped
        ReflectionHelpers.setStaticField(Parse.class, "eventuallyQueue", null);
        ReflectionHelpers.callStaticMethod(Parse.class, "destroy");
    }

    /** The process ends, once the saves it queued are written, and a new one may start the app. */
    protected void restartProcess() throws InterruptedException {
        drainQueue();
        TotalDataManager.getInstance().onDestroy(app);
        SoundCloundDataMng.getInstance().onDestroy();
    }

    /**
     * Songs downloaded before the app starts: a file each in the app's folder on external storage,
     * listed in downloaded.dat; song n is named "Song n".
     */
    protected void writeDownloadedSongs(long... ids) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
        assertTrue(folder.mkdirs() || folder.isDirectory());
        JSONArray songs = new JSONArray();
        for (long id : ids) {
            File file = new File(folder, "Song " + id + ".mp3");
            Files.write(file.toPath(), new byte[] { 1, 2, 3 });
            songs.put(new JSONObject().put("id", id).put("name", "Song " + id).put("url", file.getAbsolutePath())
                    .put("duration", 180000).put("artwork", "").put("username", "Singer " + id));
        }
        Files.write(new File(folder, "downloaded.dat").toPath(), songs.toString().getBytes("UTF-8"));
    }

    protected static void drainQueue() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        DBListExcuteAction.getInstance().queueAction(new IDBCallback() {
            @Override
            public void onAction() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    protected static void waitFor(BooleanSupplier condition) {
        assertTrue(AppHost.waitFor(condition));
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
        AppHost.step();
    }

    protected ListView exploreList() {
        TabExploreActivity explore = AppHost.find(TabExploreActivity.class);
        return explore == null ? null
                : ((PullToRefreshListView) explore.findViewById(R.id.list_songs)).getRefreshableView();
    }

    protected static ListAdapter adapter(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
                : adapter;
    }

    /** The row the list shows at this position of its adapter. */
    protected static View row(ListView listView, int position) {
        return adapter(listView).getView(position, null, listView);
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void clickDialogItem(int which) {
        shadowOf(latestDialog()).clickOnItem(which);
        AppHost.step();
    }

    protected static void clickDialogButton(int which) {
        assertTrue(latestDialog().getButton(which).performClick());
        AppHost.step();
    }

    protected static void clickPositive() {
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }
}
