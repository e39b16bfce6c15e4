/*
 * Takes the ad and a local video path from the launching intent, builds the layout in code, and
 * wires the VideoView's callbacks to broadcasts. The completed flag, set when playback ends, and
 * the ad's closable setting decide whether back may leave. The close button, once visible, always
 * leaves. close sets VideoAdBroadcasts' closing state before finishing, and onDestroy sends the
 * close broadcast whatever way the activity ends.
 */
package com.fenreria.sdk.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.fenreria.sdk.AdItem;
import com.fenreria.sdk.R;

import fenreria.IntentUtils;

import videoad.VideoAdBroadcasts;

/**
 * Plays a loaded video ad full screen. It reports what happens through VideoAdBroadcasts: shown,
 * played to the end, clicked (which opens the ad's link), failed and closed. The close button
 * shows at once for a closable ad, else when the video ends.
 */
public class AdPlayerActivity extends Activity {
    private static final String EXTRA_AD = "com.fenreria.sdk.core.extra_ad";
    private static final String EXTRA_VIDEO_PATH = "com.fenreria.sdk.core.extra_video_path";
    private AdItem ad;
    private Button closeButton;
    private boolean completed;

    /**
     * Start the activity with this intent; onCreate reads both extras and dereferences the ad
     * straight away, so the ad extra must be present.
     */
    public static Intent createIntent(Context context, AdItem ad, String videoPath) {
        return new Intent(context, AdPlayerActivity.class)
                .putExtra(EXTRA_AD, ad)
                .putExtra(EXTRA_VIDEO_PATH, videoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = getIntent().getParcelableExtra(EXTRA_AD);
        FrameLayout root = new FrameLayout(this);
        VideoView video = new VideoView(this);
        root.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        closeButton = new Button(this);
        closeButton.setText(R.string.fenreria_close);
        closeButton.setOnClickListener(v -> close());
        root.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // A non-closable ad hides the button until the completion listener shows it.
        closeButton.setVisibility(ad.getAdObject().isClosable() ? View.VISIBLE : View.GONE);
        setContentView(root);

        // Playback starts only once the player is prepared, because setVideoPath loads the video
        // asynchronously.
        video.setOnPreparedListener(player -> video.start());
        video.setOnCompletionListener(player -> {
            // Lets back close the ad once it has played through, even when the ad is not closable.
            completed = true;
            closeButton.setVisibility(View.VISIBLE);
            VideoAdBroadcasts.sendShowCompleted(this, ad, null);
        });
        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls the completion listener; the error broadcast is sent before close
        // starts the closing state.
        video.setOnErrorListener((player, what, extra) -> {
            VideoAdBroadcasts.sendShowError(this, ad, null, what, "video error " + what + "/" + extra);
            close();
            return true;
        });
        video.setOnClickListener(v -> {
            // The click broadcast carries the link URL, or null when the ad has no link, before
            // the click itself is handled.
            VideoAdBroadcasts.sendClick(this, ad, ad.getAdObject().getLink() != null ? ad.getAdObject().getLink().getUrl() : null);
            IntentUtils.handleClick(this, ad);
        });
        video.setVideoPath(getIntent().getStringExtra(EXTRA_VIDEO_PATH));
        // The showed broadcast goes out as soon as the views are set up, before the video has
        // finished preparing.
        VideoAdBroadcasts.sendShowed(this, ad, null);
    }

    @Override
    public void onBackPressed() {
        // Otherwise back is ignored, so a non-closable ad must play to the end or fail before back
        // works.
        if (completed || ad.getAdObject().isClosable()) {
            close();
        }
    }

    private void close() {
        // The closing flag is set before finish, so it is already on when onDestroy sends the
        // close event.
        VideoAdBroadcasts.setClosing(true);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sending the close event also ends the closing state.
        VideoAdBroadcasts.sendClose(this, ad, null);
    }
}
