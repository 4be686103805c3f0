/*
 * Plays one video at a time in a full-screen popup over the host Activity, with a title bar, exit
 * button, play/pause and expand buttons, a seek bar and timed subtitles. startPlayback posts to
 * the main looper, which builds the views in showPopupWindow and then calls setupPlayer;
 * setupPlayer loads subtitles from a slice of a local file or from a URL and gives the MediaPlayer
 * its source. The player is prepared only once it exists and the surface has been created, and
 * onPrepared starts playback after a short delay. While the player exists, a repeating main-thread
 * poll moves the seek bar and picks the current subtitle. stopPlayback releases the player,
 * reports the played seconds through a native callback, dismisses the popup and clears the static
 * instance so that a new playback can start.
 */
package com.dortara.java;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import subtitle.SubtitleEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * One object receives every callback: surface, player, clicks, seek bar and popup dismissal are
 * all registered on this instance, and all of them run on the main looper.
 */
public class VideoManager implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, PopupWindow.OnDismissListener {

    /**
     * The live manager, set inside the posted runnable in startPlayback and cleared by
     * stopPlayback; while it is non-null, startPlayback refuses new requests, and
     * PanelControlIcon.getIcon uses it to draw icons.
     */
    private static VideoManager instance = null;
    /**
     * Must be an Activity, because showPopupWindow casts it; its main looper drives every Handler
     * in this class.
     */
    private static Context appContext = null;
    private int videoId;

    private final String logTag = "VideoManager";
    /**
     * Wait between onPrepared and the call to setPlaying(true).
     */
    private final int showDelayMs = 1000;
    /**
     * Interval at which progressUpdater reposts itself.
     */
    private final int pollDelayMs = 1000;
    /**
     * Shared duration of the resize, control-slide and exit-button pulse animations.
     */
    private final int animDurationMs = 500;
    /**
     * First delay before progressUpdater runs, counted from the first play.
     */
    private final int progressDelayMs = 1000;
    private final int msPerMinute = 60 * 1000;
    private final int msPerHour = 60 * msPerMinute;
    /**
     * Aspect ratio that fitAspectSize fits the player to: 1278/720 is about 1.775.
     */
    private final int videoWidth = 1278;
    private final int videoHeight = 720;

    /**
     * One file that can hold both the subtitle bytes (subtitleOffset, subtitleLength) and the
     * video bytes (fileOffset, fileLength); null when no path was given or the file does not
     * exist.
     */
    private File subtitleFile = null;
    private int fileOffset;
    private int fileLength;
    private int subtitleOffset;
    private int subtitleLength;

    /**
     * The exit report is sent only while both values are non-zero; stopPlayback zeroes them after
     * sending, so the report goes out once.
     */
    private long sessionId = 0;
    private long sessionToken = 0;
    /**
     * Text shown in the subtitle view when playback completes.
     */
    private String endMessage = "";

    /**
     * Written on the AsyncTask thread in loadSubtitleFromUrl and read by the main-thread poll, so
     * it is volatile; null means not yet loaded, and parseSubtitles only runs while it is null.
     */
    private volatile ArrayList<SubtitleEntry> subtitles = null;
    /**
     * Entry where findSubtitleAt starts its forward scan; Integer.MAX_VALUE means the list is used
     * up until a seek or a restart sets it back to 0.
     */
    private int subtitleIndex;

    private PopupWindow popupWindow = null;
    private RelativeLayout popupRoot = null;
    private RelativeLayout overlayLayout = null;
    private RelativeLayout titleBar = null;
    private RelativeLayout controlPanel = null;
    private SurfaceView videoSurface = null;
    private ProgressBar loadingBar = null;
    private TextView subtitleView = null;
    private MediaPlayer mediaPlayer = null;
    private SeekBar seekBar = null;
    private Button exitButton = null;
    private Button playButton = null;
    private Button expandButton = null;

    private Handler progressHandler = null;

    private int screenWidth = 0;
    private int screenHeight = 0;
    private int playerWidth = 0;
    private int playerHeight = 0;
    private int controlSize = 0;

    /**
     * Set by surfaceCreated; prepareMediaPlayer waits for it.
     */
    private boolean surfaceReady = false;
    /**
     * Set in onPrepared; before that, onStopTrackingTouch snaps the bar back to 0 instead of
     * seeking.
     */
    private boolean prepared = false;
    private boolean playing = false;
    /**
     * True while the surface fills the screen; toggleControls does nothing unless it is set.
     */
    private boolean expanded = false;
    /**
     * Set by onCompletion to make stopPlayback report -1 seconds.
     */
    private boolean completed = false;
    /**
     * Drives updatePulse: true makes the exit button blink after completion.
     */
    private boolean pulsing = false;

    private ValueAnimator alphaAnimator;


    /**
     * The ids become the view ids of the buttons, so they must differ from the surface id 100;
     * Progress has no drawing in createIconDrawable, so its icon stays null.
     */
    public enum PanelControlIcon {
        PanelControlIconExit(101), PanelControlIconPlay(102), PanelControlIconPause(103), PanelControlIconExpand(104), PanelControlIconNarrow(105), PanelControlIconSlider(106), PanelControlIconProgress(107);

        private final int iconId;
        /**
         * The cache sits on the enum constant, so it outlives any one VideoManager; the size from
         * the first successful build is kept for all later calls.
         */
        private Drawable cachedIcon;

        PanelControlIcon(int id) {
            iconId = id;
        }

        public int getId() {
            return iconId;
        }

        /**
         * Builds the icon on the first call with a positive size and returns the cached one after
         * that, whatever size is passed; with size 0 it returns null and builds nothing. The
         * static instance must be set when the icon is first built.
         */
        public Drawable getIcon(int size) {
            if (cachedIcon == null && size > 0) {
                cachedIcon = instance.createIconDrawable(this, size);
            }
            return cachedIcon;
        }

        /**
         * Returns a fresh array holding all seven constants in declaration order.
         */
        public static PanelControlIcon[] getAllIcons() {
            return new PanelControlIcon[]{PanelControlIconExit, PanelControlIconPlay, PanelControlIconPause, PanelControlIconExpand, PanelControlIconNarrow, PanelControlIconSlider, PanelControlIconProgress};
        }
    }

    /**
     * Returns the largest size with the video's aspect that fits the box, shrinking only one side.
     * For a 1536x864 box, 1.7778 > 1.775, so the width becomes 864/720*1278 = 1533.6, cut to 1533,
     * and the result is 1533x864. For a portrait box of 864x1536, the height becomes 864/1278*720
     * = 486.
     */
    private int[] fitAspectSize(int fitWidth, int fitHeight) {
        int[] pivots = new int[2];
        float deviceAspect = (float) fitWidth / fitHeight;
        float desireAspect = (float) videoWidth / videoHeight;
        pivots[0] = fitWidth;
        pivots[1] = fitHeight;
        // An exact aspect match returns the box as given; every other case has one side
        // recomputed, and the cast truncates it.
        if (Float.compare(deviceAspect, desireAspect) == 0) {
            return pivots;
        }
        if (deviceAspect < desireAspect) {
            pivots[1] = (int) ((float) fitWidth / videoWidth * videoHeight);
        } else {
            pivots[0] = (int) ((float) fitHeight / videoHeight * videoWidth);
        }
        return pivots;
    }

    /**
     * Draws white icons in a size x size box with a 20% inset. Returns null for
     * types without a shape.
     */
    private Drawable createIconDrawable(final PanelControlIcon iconType, final float size) {
        // All drawing coordinates are measured from the top-left of the size x size box; with size
        // 100, shapes lie between 20 and 80.
        final float inset = size * 0.2F;
        Shape shape = null;
        // PanelControlIconProgress has no case and falls to default, so it gets a null drawable.
        switch (iconType) {
            case PanelControlIconExit: {
                shape = new Shape() {
                    @Override
                    public void draw(Canvas paramCanvas, Paint paramPaint) {
                        paramPaint.setColor(Color.WHITE);
                        paramPaint.setStyle(Paint.Style.STROKE);
                        // The stroke is 10% of the box, for example 10 px for a 100 px icon.
                        paramPaint.setStrokeWidth(size * 0.1F);
                        paramCanvas.drawLine(inset, inset, size - inset, size - inset, paramPaint);
                        paramCanvas.drawLine(size - inset, inset, inset, size - inset, paramPaint);
                    }
                };
                break;
            }
            case PanelControlIconPlay: {
                shape = new Shape() {
                    @Override
                    public void draw(Canvas paramCanvas, Paint paramPaint) {
                        paramPaint.setColor(Color.WHITE);
                        paramPaint.setStyle(Paint.Style.FILL);
                        Path localPath = new Path();
                        localPath.moveTo(inset, inset);
                        localPath.lineTo(inset, size - inset);
                        // With size 100, the vertices are (20,20), (20,80) and (80,50), a triangle
                        // pointing right.
                        localPath.lineTo(size - inset, size / 2.0F);
                        localPath.close();
                        paramCanvas.drawPath(localPath, paramPaint);
                    }
                };
                break;
            }
            case PanelControlIconPause: {
                shape = new Shape() {
                    @Override
                    public void draw(Canvas paramCanvas, Paint paramPaint) {
                        // f is half the box, so with size 100 and inset 20 the two bars stand at x
                        // = 70 and x = 30, from y = 20 to y = 80.
                        float f = size * 0.5F;
                        paramPaint.setColor(Color.WHITE);
                        paramPaint.setStyle(Paint.Style.STROKE);
                        paramPaint.setStrokeWidth(size * 0.1F);
                        paramCanvas.drawLine(inset + f, inset, inset + f, size - inset, paramPaint);
                        paramCanvas.drawLine(size - inset - f, inset, size - inset - f, size - inset, paramPaint);
                    }
                };
                break;
            }
            case PanelControlIconExpand: {
                shape = new Shape() {
                    @Override
                    public void draw(Canvas paramCanvas, Paint paramPaint) {
                        // Each corner gets two arms a quarter of the box long; with size 100, the
                        // corner at (20,20) reaches right and down to 45, and the corner at
                        // (80,80) reaches left and up to 55.
                        float length = size * 0.25F;
                        PointF topLeft = new PointF(inset, inset);
                        PointF bottomRight = new PointF(size - inset, size - inset);
                        paramPaint.setColor(Color.WHITE);
                        paramPaint.setStyle(Paint.Style.STROKE);
                        paramPaint.setStrokeCap(Paint.Cap.SQUARE);
                        paramPaint.setStrokeWidth(size * 0.1F);
                        paramCanvas.drawLine(topLeft.x, topLeft.y, topLeft.x + length, topLeft.y, paramPaint);
                        paramCanvas.drawLine(topLeft.x, topLeft.y, topLeft.x, topLeft.y + length, paramPaint);
                        paramCanvas.drawLine(bottomRight.x, bottomRight.y, bottomRight.x - length, bottomRight.y, paramPaint);
                        paramCanvas.drawLine(bottomRight.x, bottomRight.y, bottomRight.x, bottomRight.y - length, paramPaint);
                    }
                };
                break;
            }
            case PanelControlIconNarrow: {
                shape = new Shape() {
                    @Override
                    public void draw(Canvas paramCanvas, Paint paramPaint) {
                        float length = size * 0.25F;
                        // The corners move inward by one arm length and their arms point outward:
                        // with size 100, the corner at (45,45) reaches back to 20, and the corner
                        // at (55,55) reaches out to 80.
                        PointF topLeft = new PointF(inset + length, inset + length);
                        PointF bottomRight = new PointF(size - inset - length, size - inset - length);
                        paramPaint.setColor(Color.WHITE);
                        paramPaint.setStyle(Paint.Style.STROKE);
                        paramPaint.setStrokeCap(Paint.Cap.SQUARE);
                        paramPaint.setStrokeWidth(size * 0.1F);
                        paramCanvas.drawLine(topLeft.x, topLeft.y, topLeft.x - length, topLeft.y, paramPaint);
                        paramCanvas.drawLine(topLeft.x, topLeft.y, topLeft.x, topLeft.y - length, paramPaint);
                        paramCanvas.drawLine(bottomRight.x, bottomRight.y, bottomRight.x + length, bottomRight.y, paramPaint);
                        paramCanvas.drawLine(bottomRight.x, bottomRight.y, bottomRight.x, bottomRight.y + length, paramPaint);
                    }
                };
                break;
            }
            case PanelControlIconSlider: {
                shape = new Shape() {
                    @Override
                    public void draw(Canvas paramCanvas, Paint paramPaint) {
                        paramPaint.setColor(Color.WHITE);
                        paramPaint.setStyle(Paint.Style.FILL);
                        // With size 100, the circle has centre (50, 5) and radius 30.
                        paramCanvas.drawCircle(size / 2.0F, inset / 2.0F - size * 0.05F, size / 2.0F - inset, paramPaint);
                    }
                };
                break;
            }
            default: {
                break;
            }
        }
        return shape != null ? new ShapeDrawable(shape) : null;
    }

    /**
     * Because icons are cached per enum constant, controlSize must already be set when an icon is
     * first applied, or later calls keep returning null.
     */
    private void applyIcon(Button button, PanelControlIcon iconType) {
        button.setBackground(iconType.getIcon(controlSize));
    }

    /**
     * Pauses the player and animates the surface's layout size between the fitted player size and
     * the full screen, in either direction. When the animation ends, playback resumes and the
     * surface buffer is resized to match.
     */
    private void animateWindowSize(final boolean expand) {
        if (playing) {
            mediaPlayer.pause();
        }
        final Point rectFrom = new Point(playerWidth, playerHeight);
        final Point rectTo = new Point(screenWidth, screenHeight);
        PanelControlIcon iconType;
        if (expand) {
            iconType = PanelControlIcon.PanelControlIconNarrow;
        } else {
            iconType = PanelControlIcon.PanelControlIconExpand;
            // When narrowing, the endpoints are swapped, for example from 1920x1080 back to
            // 1533x864.
            rectTo.set(rectFrom.x, rectFrom.y);
            rectFrom.set(screenWidth, screenHeight);
        }
        applyIcon(expandButton, iconType);
        ValueAnimator animator = ValueAnimator.ofObject(new TypeEvaluator<Point>() {
            @Override
            public Point evaluate(float fraction, Point startValue, Point endValue) {
                // Linear interpolation per axis: halfway from 1533x864 to 1920x1080 gives 1726.5
                // and 972, cut to 1726x972.
                float x = startValue.x + (endValue.x - startValue.x) * fraction;
                float y = startValue.y + (endValue.y - startValue.y) * fraction;
                return new Point((int) x, (int) y);
            }
        }, rectFrom, rectTo);
        animator.setDuration(animDurationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point size = (Point) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
                layout.width = size.x;
                layout.height = size.y;
                videoSurface.setLayoutParams(layout);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // the exit button may have released the player while the animation ran
                if (playing && mediaPlayer != null) {
                    mediaPlayer.start();
                }
                // expanded is assigned after start() below, so by the end of the animation it
                // already holds the new state.
                if (expanded) {
                    videoSurface.getHolder().setFixedSize(screenWidth, screenHeight);
                } else {
                    videoSurface.getHolder().setFixedSize(playerWidth, playerHeight);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) controlPanel.getLayoutParams();
        // A negative top margin means toggleControls hid the bars. toggleControls reads expanded
        // before it is updated below, so the bars slide back only when narrowing from full screen;
        // when expanding, the call does nothing.
        if (layout.topMargin < 0) {
            toggleControls();
        }
        expanded = expand;
    }

    private void toggleControls() {
        // Controls can only be hidden in full-screen mode; a tap in the windowed player changes
        // nothing.
        if (expanded) {
            int targetMargin = 0;
            int initialMargin = -controlSize;
            RelativeLayout.LayoutParams layout;
            layout = (RelativeLayout.LayoutParams) controlPanel.getLayoutParams();
            // Panels currently shown (margin 0 or more) slide from 0 to -controlSize, and hidden
            // panels slide back to 0.
            if (layout.topMargin >= 0) {
                targetMargin = initialMargin;
                initialMargin = 0;
            }
            // Two animators run in parallel over the same range and duration: this one moves the
            // control panel's top margin, and the next one moves the title bar's bottom margin.
            ValueAnimator animator = ValueAnimator.ofInt(initialMargin, targetMargin);
            animator.setDuration(animDurationMs);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int xMargin = (int) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) controlPanel.getLayoutParams();
                    layout.topMargin = xMargin;
                    controlPanel.setLayoutParams(layout);
                }
            });
            animator.start();
            animator = ValueAnimator.ofInt(initialMargin, targetMargin);
            animator.setDuration(animDurationMs);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int xMargin = (int) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
                    layout.bottomMargin = xMargin;
                    titleBar.setLayoutParams(layout);
                }
            });
            animator.start();
        }
    }

    /**
     * While pulsing, the exit button's alpha loops from 0.2 to 1.0 every 500 ms. Each call with
     * pulsing set cancels the animator in alphaAnimator and builds a new one.
     */
    private void updatePulse() {
        if (pulsing) {
            if (alphaAnimator != null) {
                alphaAnimator.cancel();
            }
            alphaAnimator = ValueAnimator.ofFloat(0.2F, 1.0F);
            alphaAnimator.setDuration(animDurationMs);
            alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    exitButton.setAlpha(alpha);
                }
            });
            alphaAnimator.start();
        } else {
            // Reached when pulsing is false, as in resetPlayback after a finished video.
            alphaAnimator.cancel();
        }
    }

    /**
     * Scans forward from subtitleIndex and assumes entries are sorted by start time. It stops at
     * the first entry starting at or after currentTime and keeps that position for the next poll. An
     * entry is returned only while start < currentTime < end.
     */
    private SubtitleEntry findSubtitleAt(int currentTime) {
        if (subtitles == null) {
            return null;
        }
        int subCount = subtitles.size();
        if (subtitleIndex >= subCount) {
            return null;
        }
        // Example with entries 1000-3000 and 5000-7000 ms, starting at index 0: at 4000 ms the
        // first entry has already ended and is passed over, and the second starts later, so the
        // index becomes 1 and null is returned; at 6000 ms the second entry is returned. An entry
        // whose start equals currentTime is not shown on that poll.
        for (int i = subtitleIndex; i < subCount; i++) {
            SubtitleEntry subTitle = subtitles.get(i);
            if (subTitle.startTime >= currentTime) {
                subtitleIndex = i;
                return null;
            } else if (subTitle.startTime < currentTime && subTitle.endTime > currentTime) {
                subtitleIndex = i;
                return subTitle;
            }
        }
        // Every remaining entry ended before currentTime, so later polls return at the size check
        // until the index is reset.
        subtitleIndex = Integer.MAX_VALUE;
        return null;
    }

    private void showSubtitle(SubtitleEntry subTitle) {
        if (subTitle != null) {
            // Text and layout are updated only when the text changes, so repeated polls inside one
            // entry do no layout work.
            if (subTitle.text != null && !subTitle.text.equals(subtitleView.getText())) {
                subtitleView.setText(subTitle.text);
                subtitleView.setVisibility(View.VISIBLE);
                float textWidth = subtitleView.getPaint().measureText(subTitle.text);
                int frameSize = playerWidth;
                if (expanded) {
                    frameSize = screenWidth;
                }
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
                // Short text gets a single-line box: with textWidth 400 and controlSize 64, it
                // becomes 464x64. Text wider than the frame takes the frame width and wraps to as
                // many lines as needed.
                if (textWidth > frameSize) {
                    layout.width = frameSize;
                    layout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    layout.width = (int) textWidth + controlSize;
                    layout.height = controlSize;
                }
                subtitleView.setLayoutParams(layout);
            }
        } else {
            subtitleView.setVisibility(View.INVISIBLE);
            // a hidden view shows no text, so the same entry shows again after a seek or a gap
            subtitleView.setText(null);
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
            // Anchors the hidden view to the bottom of the video and centres it horizontally
            // against it.
            layout.addRule(RelativeLayout.ALIGN_BOTTOM, videoSurface.getId());
            layout.addRule(RelativeLayout.CENTER_HORIZONTAL, videoSurface.getId());
            subtitleView.setLayoutParams(layout);
        }
    }

    /**
     * Changes playback state and the play button icon. The first time it plays, it removes the
     * loading bar and starts the progress poll; the handler is created only once, so the poll
     * never runs twice.
     */
    private void setPlaying(boolean playing) {
        PanelControlIcon iconType;
        if (playing) {
            iconType = PanelControlIcon.PanelControlIconPause;
            // remove loading bar
            if (loadingBar != null) {
                overlayLayout.removeView(loadingBar);
                loadingBar = null;
            }
            // create video progress handler
            if (progressHandler == null) {
                progressHandler = new Handler(appContext.getMainLooper());
                progressHandler.postDelayed(progressUpdater, progressDelayMs);
            }
            // resetPlayback reads the playing field, which still holds the old state here because
            // the field is assigned last; a finished video is rewound before start.
            resetPlayback();
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } else {
            iconType = PanelControlIcon.PanelControlIconPlay;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }
        applyIcon(playButton, iconType);
        // Assigned last so that the calls above see the state from before this call.
        this.playing = playing;
    }

    /**
     * Reads SRT-style text: each timing line starts a new entry, and only the first line after it
     * becomes the entry's text; index numbers and blank lines are skipped.
     */
    private void parseSubtitles(byte[] buffer) {
        if (buffer != null && subtitles == null) {
            // Decoded with the platform default charset.
            String wholeText = new String(buffer);
            // The trailing \s* in the pattern accepts a carriage return left on a timing line by
            // CRLF input.
            String[] lines = wholeText.split("\n");
            boolean isMatchTime = false;
            // The list is set even when no line matches, so an empty buffer still blocks later
            // parses. It is filled first and set last, as the poller may read it from another thread.
            ArrayList<SubtitleEntry> entries = new ArrayList<>();
            subtitleIndex = 0;
            for (String line : lines) {
                if (Pattern.matches("\\d\\d:\\d\\d:\\d\\d,\\d\\d\\d --> \\d\\d:\\d\\d:\\d\\d,\\d\\d\\d\\s*", line)) {
                    SubtitleEntry subTitle = new SubtitleEntry();
                    // "00:01:02,500 --> 00:01:04,000" gives start 62500 and end 64000; the end
                    // stamp begins at index 17, after the 12-character start and " --> ".
                    subTitle.startTime = parseTimestamp(line.substring(0, "00:00:00,000".length()));
                    subTitle.endTime = parseTimestamp(line.substring(17, 17 + "00:00:00,000".length()));
                    entries.add(subTitle);
                    isMatchTime = true;
                } else if (isMatchTime) {
                    // isMatchTime is cleared here, so a second text line under the same timing
                    // line is ignored.
                    entries.get(entries.size() - 1).text = line;
                    isMatchTime = false;
                }
            }
            subtitles = entries;
        }
    }

    /**
     * Runs on a background task. The stream is read to its end, as the server may send no content
     * length, and then closed. Any failure is only logged and leaves subtitles null, so
     * playback continues without them.
     */
    private void loadSubtitleFromUrl(final String subtitleUrl) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                String url = (String) objects[0];
                try {
                    URL receivedUrl = new URL(url);
                    URLConnection receiveConn = receivedUrl.openConnection();
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    try (InputStream inputStream = receiveConn.getInputStream()) {
                        // a single read may return only part of the content
                        int count;
                        while ((count = inputStream.read(buffer)) >= 0) {
                            content.write(buffer, 0, count);
                        }
                    }
                    // Parsing runs on the background thread; because subtitles is volatile, the
                    // main-thread poll sees the finished list.
                    parseSubtitles(content.toByteArray());
                } catch (Exception e) {
                    Log.e(logTag, "<VideoManager> processSubtitleContextByUrl fail");
                }
                return null;
            }
        }.execute(subtitleUrl);
    }

    /**
     * Expects exactly "HH:MM:SS,mmm": "01:02:03,456" gives 3600000 + 120000 + 3000 + 456 = 3723456
     * ms.
     */
    private int parseTimestamp(String timeString) {
        int hour = Integer.parseInt(timeString.substring(0, 2));
        int min = Integer.parseInt(timeString.substring(3, 5));
        int sec = Integer.parseInt(timeString.substring(6, 8));
        int millisecond = Integer.parseInt(timeString.substring(9, timeString.length()));
        return hour * msPerHour + min * msPerMinute + sec * 1000 + millisecond;
    }

    private void resetPlayback() {
        // The bar reads 100 only after onCompletion, so this rewinds only a finished video that is
        // being played again; it also hides the end message and stops the exit-button pulse.
        if (seekBar.getProgress() >= 100 && !playing) {
            mediaPlayer.seekTo(0);
            seekBar.setProgress(0);
            subtitleIndex = 0;
            showSubtitle(null);
            pulsing = false;
            updatePulse();
            exitButton.setAlpha(1.0F);
        }
    }

    /**
     * Returns false if a player already exists, if there is neither a video URL nor an existing
     * subtitle file, or if reading the subtitle slice or setting the source fails; startPlayback
     * then tears everything down.
     */
    private boolean setupPlayer(String videoUrl, String subtitleUrl, String subtitlePath) {
        if (mediaPlayer != null) {
            return false;
        }
        if (subtitlePath != null) {
            subtitleFile = new File(subtitlePath);
            if (!subtitleFile.exists()) {
                subtitleFile = null;
            }
        }
        if ((videoUrl == null || videoUrl.length() == 0) && subtitleFile == null) {
            return false;
        }
        // Subtitles come from the file slice when subtitleLength is positive; otherwise they are
        // fetched from subtitleUrl in the background while setup continues.
        if (subtitleFile != null && subtitleLength > 0) {
            byte[] buffer = new byte[subtitleLength];
            try {
                RandomAccessFile randomFile = new RandomAccessFile(subtitleFile, "r");
                randomFile.seek(subtitleOffset);
                randomFile.readFully(buffer);
                randomFile.close();
            } catch (Exception e) {
                Log.e(logTag, "<VideoManager> setupVideo load subtitle fail");
                return false;
            }
            parseSubtitles(buffer);
        } else {
            loadSubtitleFromUrl(subtitleUrl);
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnPreparedListener(this);
        try {
            // The video itself comes from the same file, read as the byte range
            // fileOffset..fileOffset+fileLength, when fileLength is positive; otherwise it comes
            // from videoUrl.
            if (subtitleFile != null && fileLength > 0) {
                RandomAccessFile randomFile = new RandomAccessFile(subtitleFile, "r");
                FileDescriptor fd = randomFile.getFD();
                mediaPlayer.setDataSource(fd, fileOffset, fileLength);
                randomFile.close();
            } else {
                mediaPlayer.setDataSource(videoUrl);
            }
        } catch (Exception e) {
            Log.e(logTag, "<VideoManager> setupVideo load video fail");
            return false;
        }
        // Does nothing if the surface is not ready yet; surfaceCreated calls it again later.
        prepareMediaPlayer();
        return true;
    }

    /**
     * Called from both setupPlayer and surfaceCreated; only the call that finds both the player
     * and the surface ready sets the display and starts async preparation.
     */
    private void prepareMediaPlayer() {
        if (mediaPlayer != null && surfaceReady) {
            mediaPlayer.setDisplay(videoSurface.getHolder());
            mediaPlayer.prepareAsync();
        }
    }

    /**
     * Runs every pollDelayMs on the main looper and stops reposting once stopPlayback has nulled
     * the player. It updates only while the player is playing with a known duration: 30000 ms of
     * 120000 ms sets the bar to 25, and the same time picks the subtitle.
     */
    protected Runnable progressUpdater = new Runnable() {
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying() && mediaPlayer.getDuration() > 0) {
                int currentTime = mediaPlayer.getCurrentPosition();
                float percentage = (float) currentTime / mediaPlayer.getDuration() * 100;
                seekBar.setProgress((int) percentage);
                SubtitleEntry subTitle = findSubtitleAt(currentTime);
                showSubtitle(subTitle);
            }
            progressHandler.postDelayed(this, pollDelayMs);
        }
    };

    private void stopPlayback() {
        // Reported seconds: 0 when the duration is unknown, -1 after completion, otherwise the
        // whole seconds played, so 95400 ms reports 95.
        int playedSeconds = 0;
        if (mediaPlayer != null) {
            if (mediaPlayer.getDuration() > 0) {
                playedSeconds = mediaPlayer.getCurrentPosition() / 1000;
                if (completed) {
                    playedSeconds = -1;
                }
            }
            mediaPlayer.stop();
            mediaPlayer.setDisplay(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        // The session fields are zeroed before the popup is dismissed below, so the nested call
        // from onDismiss sends no second report.
        if (sessionId != 0 && sessionToken != 0) {
            helper.setCrashLogHit(String.format("video-%d: stop", videoId), String.format("seconds: %d", playedSeconds));
            videoPlayExitCallback(sessionId, playedSeconds, sessionToken);
            sessionId = 0;
            sessionToken = 0;
        }
        // If dismiss calls onDismiss, that nested stopPlayback finds the player, session and popup
        // already cleared and only repeats the field resets.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupRoot = null;
        // Clearing the static instance lets startPlayback accept the next request.
        instance = null;
    }

    private void showPopupWindow(String title) {
        // The views are built only once per instance.
        if (videoSurface != null) {
            return;
        }
        Activity app = (Activity) appContext;
        // The cast means appContext must be an Activity; the views are built with an AppCompat
        // theme.
        Context themedContext = new ContextThemeWrapper(app, com.appsflyer.R.style.Theme_AppCompat);
        WindowManager wm = app.getWindowManager();
        View decorView = app.getWindow().getDecorView();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // The larger of the display metrics and the visible frame is used for each side.
        screenWidth = Math.max(dm.widthPixels, rect.width());
        screenHeight = Math.max(dm.heightPixels, rect.height());
        float outSideRatio = 0.8F;
        // Example on a 1920x1080 screen: the box is 1536x864, the player 1533x864, controlSize 64
        // and the slider 1073 px wide.
        int[] pivots = fitAspectSize((int) (screenWidth * outSideRatio), (int) (screenHeight * outSideRatio));
        playerWidth = pivots[0];
        playerHeight = pivots[1];
        controlSize = (int) (playerHeight * 0.075F);
        int sliderSize = (int) (playerWidth * 0.7F);
        popupRoot = new RelativeLayout(themedContext);
        popupRoot.setBackgroundColor(Color.TRANSPARENT);
        // A focusable popup covering the whole screen.
        popupWindow = new PopupWindow(popupRoot, screenWidth, screenHeight, true);
        popupWindow.setWindowLayoutType(WindowManager.LayoutParams.LAST_APPLICATION_WINDOW);
        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setOnDismissListener(this);
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.overlayLayout = new RelativeLayout(themedContext);
        this.overlayLayout.setLayoutParams(overlayParams);
        // About 80% opaque black (204 of 255) behind the player.
        this.overlayLayout.setBackgroundColor(Color.argb(204, 0, 0, 0));
        popupWindow.setContentView(this.overlayLayout);
        popupWindow.showAtLocation(popupRoot, Gravity.CENTER, 0, 0);
        popupWindow.update();
        // create video surface
        RelativeLayout.LayoutParams videoLayout = new RelativeLayout.LayoutParams(playerWidth, playerHeight);
        videoLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoSurface = new SurfaceView(themedContext);
        videoSurface.getHolder().setFixedSize(playerWidth, playerHeight);
        videoSurface.getHolder().addCallback(this);
        // Fixed id so that the title, panel, seek bar and subtitle rules can refer to the surface;
        // button ids start at 101, so they cannot clash with it.
        videoSurface.setId(100);
        videoSurface.setOnClickListener(this);
        videoSurface.setBackgroundColor(Color.BLACK);
        this.overlayLayout.addView(videoSurface, videoLayout);
        // create loading progress bar
        RelativeLayout.LayoutParams progressLayout = new RelativeLayout.LayoutParams(playerWidth, controlSize);
        progressLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingBar = new ProgressBar(themedContext);
        loadingBar.setProgress(50);
        loadingBar.setMax(100);
        overlayLayout.addView(loadingBar, progressLayout);
        // create title panel
        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(playerWidth, controlSize);
        // The title bar sits above the video and the control panel below it; toggleControls slides
        // both by changing their margins.
        titleLayout.addRule(RelativeLayout.ABOVE, videoSurface.getId());
        titleLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleBar = new RelativeLayout(themedContext);
        titleBar.setBackgroundColor(Color.BLACK);
        overlayLayout.addView(titleBar, titleLayout);
        // create control panel below the video
        RelativeLayout.LayoutParams panelLayout = new RelativeLayout.LayoutParams(playerWidth, controlSize);
        panelLayout.addRule(RelativeLayout.BELOW, videoSurface.getId());
        panelLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, videoSurface.getId());
        controlPanel = new RelativeLayout(themedContext);
        controlPanel.setBackgroundColor(Color.BLACK);
        overlayLayout.addView(controlPanel, panelLayout);
        // create title text view
        RelativeLayout.LayoutParams titleViewLayout = new RelativeLayout.LayoutParams(playerWidth, controlSize);
        titleViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        TextView titleView = new TextView(themedContext);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(14.0F);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.addView(titleView, titleViewLayout);
        // create exit button
        pulsing = false;
        RelativeLayout.LayoutParams exitButtonLayout = new RelativeLayout.LayoutParams(controlSize, controlSize);
        exitButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        exitButton = new Button(themedContext);
        exitButton.setOnClickListener(this);
        exitButton.setId(PanelControlIcon.PanelControlIconExit.getId());
        applyIcon(exitButton, PanelControlIcon.PanelControlIconExit);
        titleBar.addView(exitButton, exitButtonLayout);
        // create play/pause button
        RelativeLayout.LayoutParams playButtonLayout = new RelativeLayout.LayoutParams(controlSize, controlSize);
        playButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        playButton = new Button(themedContext);
        playButton.setOnClickListener(this);
        playButton.setId(PanelControlIcon.PanelControlIconPlay.getId());
        applyIcon(playButton, PanelControlIcon.PanelControlIconPlay);
        controlPanel.addView(playButton, playButtonLayout);
        // create seek bar
        // shape for progression bar
        RelativeLayout.LayoutParams seekBarLayout = new RelativeLayout.LayoutParams(sliderSize, controlSize);
        seekBarLayout.addRule(RelativeLayout.BELOW, videoSurface.getId());
        seekBarLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        Shape barShape = new Shape() {
            @Override
            public void draw(final Canvas paramCanvas, final Paint paramPaint) {
                paramPaint.setARGB(0xFF, 0xA0, 0xA0, 0xA0);
                paramPaint.setStyle(Paint.Style.FILL);
                // Define the progress with the rectangle shape
                paramCanvas.drawRect(controlSize >> 1, controlSize * 0.37F, sliderSize - (controlSize >> 1), controlSize * 0.53F, paramPaint);
            }
        };
        // shape for loading bar
        Shape indeterminateShape = new Shape() {
            @Override
            public void draw(final Canvas paramCanvas, final Paint paramPaint) {
                paramPaint.setARGB(0xFF, 0xFF, 0xA0, 0xA0);
                paramPaint.setStyle(Paint.Style.FILL);
                // Define the progress with the rectangle shape
                paramCanvas.drawRect(controlSize >> 1, controlSize * 0.37F, sliderSize - (controlSize >> 1), controlSize * 0.53F, paramPaint);
            }
        };
        seekBar = new SeekBar(themedContext);
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setThumbOffset(0);
        // Right padding of one control size keeps the thumb clear of the expand button.
        seekBar.setPadding(0, 0, controlSize, 0);
        seekBar.setThumb(PanelControlIcon.PanelControlIconSlider.getIcon(controlSize));
        seekBar.setProgressDrawable(new ShapeDrawable(barShape));
        seekBar.setIndeterminateDrawable(new ShapeDrawable(indeterminateShape));
        seekBar.setLayoutParams(new RelativeLayout.LayoutParams(sliderSize, controlSize));
        seekBar.setOnSeekBarChangeListener(this);
        controlPanel.addView(seekBar, seekBarLayout);
        // create expand button
        RelativeLayout.LayoutParams expandButtonLayout = new RelativeLayout.LayoutParams(controlSize, controlSize);
        expandButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        expandButton = new Button(themedContext);
        expandButton.setOnClickListener(this);
        expandButton.setId(PanelControlIcon.PanelControlIconExpand.getId());
        applyIcon(expandButton, PanelControlIcon.PanelControlIconExpand);
        controlPanel.addView(expandButton, expandButtonLayout);
        // create subtitle view
        RelativeLayout.LayoutParams subtitleLayout = new RelativeLayout.LayoutParams(playerWidth, controlSize);
        subtitleLayout.addRule(RelativeLayout.ALIGN_BOTTOM, videoSurface.getId());
        subtitleLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, videoSurface.getId());
        // Lifts subtitles above the bottom edge of the video; with controlSize 64, that is 70 px.
        subtitleLayout.bottomMargin = (int) (controlSize * 1.1F);
        subtitleView = new TextView(themedContext);
        // About 58% opaque black (149 of 255) behind the subtitle text.
        subtitleView.setBackgroundColor(Color.argb(149, 0, 0, 0));
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setTextSize(20.0F);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setVisibility(View.INVISIBLE);
        overlayLayout.addView(subtitleView, subtitleLayout);
    }

    @Override
    public void onDismiss() {
        // Cleared first so that stopPlayback does not dismiss the popup a second time.
        popupWindow = null;
        stopPlayback();
    }

    /**
     * Marks the video finished: shows endMessage centred on the video, starts the exit-button
     * pulse and sets the bar to 100, which lets resetPlayback rewind on the next play.
     */
    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        playing = false;
        completed = true;
        applyIcon(playButton, PanelControlIcon.PanelControlIconPlay);
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
        layout.addRule(RelativeLayout.CENTER_IN_PARENT, videoSurface.getId());
        subtitleView.setText(endMessage);
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setLayoutParams(layout);
        pulsing = true;
        updatePulse();
        seekBar.setProgress(100);
    }

    /**
     * The black background is cleared so the video frames show; playback starts showDelayMs later
     * on the main looper.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        videoSurface.setBackgroundColor(Color.TRANSPARENT);
        new Handler(appContext.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setPlaying(true);
            }
        }, showDelayMs);
    }

    /**
     * Resumes a player that onStartTrackingTouch paused. The index is reset to 0 because
     * findSubtitleAt only scans forward, and a backward seek would otherwise miss earlier entries.
     */
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (playing) {
            mediaPlayer.start();
        }
        subtitleIndex = 0;
        showSubtitle(null);
    }

    /**
     * Dispatch is by view identity; a tap on the surface shows or hides the bars only in
     * full-screen mode.
     */
    @Override
    public void onClick(View view) {
        if (view == exitButton) {
            stopPlayback();
        } else if (view == playButton) {
            setPlaying(!playing);
        } else if (view == expandButton) {
            animateWindowSize(!expanded);
        } else if (view == videoSurface) {
            toggleControls();
        }
    }

    /**
     * Seeking waits until the thumb is released; changes during a drag are ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing also stops the poll from updating, so it does not move the bar while the user
        // drags it.
        if (playing) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Before preparation there is no duration, so the thumb is put back at 0.
        if (!prepared) {
            seekBar.setProgress(0);
            return;
        }
        int duration = mediaPlayer.getDuration();
        if (duration > 0) {
            // Maps the percentage to milliseconds: 25 of a 120000 ms video seeks to 30000.
            int currentTime = (int) (seekBar.getProgress() / 100.0F * duration);
            subtitleView.setVisibility(View.INVISIBLE);
            mediaPlayer.seekTo(currentTime);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Preparation depends on the surface, so it is tried here as well as in setupPlayer.
        surfaceReady = true;
        prepareMediaPlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }


    // Reports the end of playback to native code
    public native void videoPlayExitCallback(long sessionId, int playedSeconds, long sessionToken);

    /**
     * Returns true as soon as the work is posted; the views and player are created later on the
     * main thread, so a failed setup is not seen by the caller and is handled by stopPlayback.
     * Returns false when no context has been set or a playback is already active.
     */
    public static boolean startPlayback(final String videoUrl, final String subtitleUrl, final int videoId, final String subtitlePath, final String title, final String message, final int fileOffset, final int fileLength, final int subtitleOffset, final int subtitleLength, final long sessionId, final long sessionToken) {
        if (appContext == null || instance != null) {
            return false;
        }
        new Handler(appContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                instance = new VideoManager();
                instance.videoId = videoId;
                instance.fileOffset = fileOffset;
                instance.fileLength = fileLength;
                instance.subtitleOffset = subtitleOffset;
                instance.subtitleLength = subtitleLength;
                instance.sessionId = sessionId;
                instance.sessionToken = sessionToken;
                // The popup must exist before setupPlayer, because preparation needs the surface
                // and the icons need instance and controlSize.
                instance.showPopupWindow(title);
                instance.endMessage = message;
                if (!instance.setupPlayer(videoUrl, subtitleUrl, subtitlePath)) {
                    // Dismisses the popup, sends the exit report if a session was given, and
                    // clears instance.
                    instance.stopPlayback();
                }
            }
        });
        return true;
    }

    /**
     * Must be called with an Activity before startPlayback, which otherwise returns false.
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }
}
