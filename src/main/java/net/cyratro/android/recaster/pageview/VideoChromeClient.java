/*
 * Tracks the full-screen custom view that WebView shows for video and reports its shown and hidden
 * states to a FullScreenHandler. onShowCustomView stores the container and callback, and
 * onHideCustomView reports and clears them. The latter is also reached through onCompletion when a
 * VideoView inside the container finishes. The handler supplies the loading view shown while video
 * loads.
 */
package net.cyratro.android.recaster.pageview;

import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

/*
 * VideoChromeClient is a helper to assist with showing/hiding a custom view (i.e. for full screen
 * video playback)
 */

public class VideoChromeClient extends WebChromeClient
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    public interface FullScreenHandler {
        View getLoadingProgressView(boolean showIndeterminateProgress);
        void onFullScreenChanged(FrameLayout customViewContainer, boolean fullScreen);
    }

    /**
     * Package-private so that PageView can attach its handler after creating the client. It may
     * stay null, and every use checks for that.
     */
    FullScreenHandler fullScreenHandler;

    public boolean inFullScreen = false;

    private CustomViewCallback customViewCallback;

    private FrameLayout customViewContainer;

    /**
     * Uses the handler's view when it gives one, and falls back to WebChromeClient's default
     * otherwise.
     */
    @Override
    public View getVideoLoadingProgressView() {
        View result = null;
        if (fullScreenHandler != null) {
            result = fullScreenHandler.getLoadingProgressView(true);
        }
        if (result == null) {
            result = super.getVideoLoadingProgressView();
        }

        return result;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    /**
     * Returning false makes MediaPlayer call onCompletion after an error, so a failed video also
     * leaves full screen.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onHideCustomView() {
        // Only acts while in full screen, so repeated hide calls, or hides after a show that was
        // ignored, do nothing.
        if (inFullScreen) {
            // The WebView callback is told the view is hidden unless its class name contains
            // ".chromium.".
            if ((customViewCallback != null) && !customViewCallback.getClass().getName().contains(".chromium.")) {
                customViewCallback.onCustomViewHidden();
            }
            if (fullScreenHandler != null) {
                // The handler is told before the container is cleared, so it still receives the
                // container it was shown.
                fullScreenHandler.onFullScreenChanged(customViewContainer, false);
            }
            inFullScreen = false;
            customViewContainer = null;
            customViewCallback = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (fullScreenHandler != null) {
            // The returned view is discarded, and the call with false serves only as a signal that
            // the video is ready.
            fullScreenHandler.getLoadingProgressView(false);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored, and the two-argument handling is used.
        onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Any view that is not a FrameLayout is ignored, so inFullScreen stays false and no
        // handler call is made.
        if (view instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) view;
            View focusedChild = frameLayout.getFocusedChild();

            // Save video related variables
            this.inFullScreen = true;
            this.customViewContainer = frameLayout;
            this.customViewCallback = callback;

            // Use this listener to hide the progress dialog when the
            // video is ready to play
            if (focusedChild instanceof android.widget.VideoView) {
                android.widget.VideoView videoView = (android.widget.VideoView) focusedChild;
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            }

            if (fullScreenHandler != null) {
                fullScreenHandler.onFullScreenChanged(frameLayout, true);
            }
        }
    }
}
