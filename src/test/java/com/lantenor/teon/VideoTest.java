package com.lantenor.teon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortara.jni.jhelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoTest extends EngineTest {
    private static final String URL = "https://cdn.example/intro.mp4";

    private ShadowMediaPlayer player;

    @Before
    public void media() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    // VideoManager keeps one static instance: a panel left open would refuse the next test's
    @After
    public void closePanel() {
        PopupWindow popup = latestPopup();
        if (popup != null && popup.isShowing())
            popup.dismiss();
        idle();
    }

    @Test
    public void playsToTheEndThenExitReportsOnce() throws IOException {
        PopupWindow popup = open(7, "1\n00:00:01,000 --> 00:00:03,000\nHello\n", 11, 12);
        seconds(2.5); // polls each second: at 1 s (its start: not yet shown, not skipped) and 2 s
        assertEquals("Hello", shown(popup));
        seek(popup, 20); // back to 1.6 s, inside "Hello" again
        seconds(1.1);
        assertEquals("Hello", shown(popup));
        seconds(4.7);
        ShadowChoreographer.setPaused(true); // animation frames now wait for the clock
        until(ShadowMediaPlayer.State.PLAYBACK_COMPLETED); // the 8 s video ends
        assertEquals("The end", shown(popup));
        float dimmed = exitButton(popup).getAlpha();
        for (int frame = 0; frame < 10; frame++)
            seconds(0.02);
        float later = exitButton(popup).getAlpha();
        assertTrue(dimmed + " then " + later, dimmed == 0.2f && later > 0.3f && later < 1f); // pulses
        // played again from 7.6 s to the end: a second pulse while the first still runs (Robolectric
        // caps an endless animator's repeats, so the replay is short)
        seek(popup, 95);
        popup.getContentView().findViewById(102).performClick();
        until(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        View exit = exitButton(popup);
        exit.performClick();
        idle();
        assertFalse(popup.isShowing());
        float stopped = exit.getAlpha();
        seconds(0.1);
        assertEquals(stopped, exit.getAlpha(), 0f); // no pulse goes on
        assertLogged("FirebaseCrashlytics", "key video-7: stop=seconds: -1");
        assertEquals(Arrays.asList("videoPlayExitCallback 11 -1 12"), exitCallbacks());
    }

    @Test
    public void subtitlesParseTimeLinesAndShowStrictlyInsideTheirWindow() throws IOException {
        // "Edge" is never strictly inside its window at the polls; only its first text line is kept;
        // "->" makes no time line; a time line may end in whitespace
        PopupWindow popup = open(8, "1\n00:00:01,000 --> 00:00:02,000\nEdge\n\n"
                + "2\n00:00:02,500 --> 00:00:03,500\nFirst\nsecond text line\n\n"
                + "3\n00:00:03,500 -> 00:00:04,500\nBad arrow\n\n"
                + "4\n00:00:04,500 --> 00:00:06,000 \r\nLast\n", 21, 22);
        seconds(0.5);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 6; i++) { // the poll sees 1 s, 2 s ... 6 s
            seconds(1);
            seen.add(shown(popup));
        }
        assertEquals(Arrays.asList(null, null, "First", null, "Last", null), seen);
        popup.dismiss(); // dismissing stops as the exit button does
        idle();
        assertLogged("FirebaseCrashlytics", "key video-8: stop=seconds: 6");
        assertEquals(Arrays.asList("videoPlayExitCallback 21 6 22"), exitCallbacks());
    }

    @Test
    public void subtitlesComeFromTheUrlWithoutAContentLength() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/intro.srt", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked, so no content length
            exchange.getResponseBody().write("1\n00:00:01,000 --> 00:00:03,000\nFrom the web\n".getBytes());
            exchange.close();
        });
        server.start();
        try {
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the download ends before playing starts
            assertTrue(jhelper.openVideoPanel(URL, "http://localhost:" + server.getAddress().getPort() + "/intro.srt", 12,
                    null, "Intro", "The end", 0, 0, 0, 0, 61, 62));
            PopupWindow popup = play();
            seconds(2.5);
            assertEquals("From the web", shown(popup));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void exitWhileTheExpandAnimationRunsCloses() throws IOException {
        PopupWindow popup = open(3, "", 5, 6);
        popup.getContentView().findViewById(104).performClick();
        exitButton(popup).performClick();
        seconds(0.6); // the animation ends after the player is released
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("videoPlayExitCallback 5 0 6"), exitCallbacks());
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-mdpi")
    public void playerIsEightyPercentOfTheScreenFittedToTheVideoAspect() throws IOException {
        assertSurface(open(1, "", 1, 2), 1533, 864); // wider than 1278:720: height kept
        closePanel();
        RuntimeEnvironment.setQualifiers("w1250dp-h1250dp");
        activity = launch(null);
        assertSurface(open(2, "", 3, 4), 1000, 563); // narrower: width kept
    }

    @Test
    public void secondOpenIsRefusedAndMissingSourceClosesAtOnce() throws IOException {
        assertTrue(jhelper.openVideoPanel("", null, 9, "/nowhere/pack.bin", "Intro", "The end", 0, 0, 0, 10, 31, 32));
        idle();
        assertFalse(latestPopup().isShowing());
        assertLogged("FirebaseCrashlytics", "key video-9: stop=seconds: 0");
        assertEquals(Arrays.asList("videoPlayExitCallback 31 0 32"), exitCallbacks());

        PopupWindow popup = open(10, "", 41, 42);
        assertFalse(jhelper.openVideoPanel(URL, null, 11, null, "Other", "", 0, 0, 0, 0, 51, 52));
        idle();
        assertTrue(popup == latestPopup() && popup.isShowing());
    }

    // Opens the panel with its subtitles at a byte range of a local file (the bytes around it hold a
    // subtitle too, which must never show), creates the surface the player waits for, and returns
    // as playing begins
    private PopupWindow open(int id, String srt, long session, long token) throws IOException {
        byte[] head = "00:00:00,000 --> 00:00:09,000\nOutside\n".getBytes(), body = srt.getBytes();
        File file = new File(activity.getCacheDir(), "pack.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head);
            out.write(body);
            out.write(head);
        }
        assertTrue(jhelper.openVideoPanel(URL, null, id, file.getPath(), "Intro", "The end", 0, 0, head.length,
                body.length, session, token));
        return play();
    }

    private PopupWindow play() {
        idle();
        PopupWindow popup = latestPopup();
        SurfaceView surface = popup.getContentView().findViewById(100);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
            callback.surfaceCreated(holder);
        until(ShadowMediaPlayer.State.STARTED); // playing begins 1 s after prepare
        return popup;
    }

    // The user drags the seek bar to this percent
    private static void seek(PopupWindow popup, int percent) {
        ViewGroup bar = (ViewGroup) popup.getContentView().findViewById(102).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) bar.getChildAt(i);
                shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
                seekBar.setProgress(percent);
                shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            }
        }
    }

    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void until(ShadowMediaPlayer.State state) {
        for (int step = 0; step < 1000 && player.getState() != state; step++)
            seconds(0.01);
        assertEquals(state, player.getState());
    }

    private static void seconds(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    // The subtitle view (the panel's last child) while visible
    private static String shown(PopupWindow popup) {
        ViewGroup content = (ViewGroup) popup.getContentView();
        TextView subtitle = (TextView) content.getChildAt(content.getChildCount() - 1);
        return subtitle.getVisibility() == View.VISIBLE ? subtitle.getText().toString() : null;
    }

    private static View exitButton(PopupWindow popup) {
        return popup.getContentView().findViewById(101);
    }

    private static List<String> exitCallbacks() {
        List<String> calls = new ArrayList<>();
        for (String message : logs("teon"))
            if (message.startsWith("videoPlayExitCallback"))
                calls.add(message);
        return calls;
    }

    private static void assertSurface(PopupWindow popup, int width, int height) {
        ViewGroup.LayoutParams size = popup.getContentView().findViewById(100).getLayoutParams();
        assertEquals(width + "x" + height, size.width + "x" + size.height);
    }
}
