/*
 * Shows a finished video with play/pause, a seek bar and a duration label, and forwards share and
 * privacy button clicks to the host's ShareActions. Clicks and lifecycle events become integer
 * action codes passed to performAction and handled in onAction. The inner controller binds the
 * VideoView and SeekBar: resume sets the video path, preparation reports the duration and READY,
 * the first seek back to zero starts playback once, and pause shuts the player down. hasPlayedOnce
 * is shared by these callbacks and kept in saved instance state.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.shareMovie;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.compoundViews.FontFamily;
import com.talvelia.ezslidelyshowExp.ui.custom.PlaybackControllerBase;

import common.core.ui.base.fragments.BaseFragment;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ShareVideoFragment extends BaseFragment<ShareVideoFragment.ShareActions> {

  /**
   * Set on the first automatic start of playback so that later seeks to zero, such as the rewind
   * after completion, don't start it again; restored from saved state in onViewCreated.
   */
  private boolean hasPlayedOnce;

  public interface ShareActions {
    /**
     * Gets the URI of the video to share
     */
    Uri getVideoUri();

    /**
     * Gets the file path of the video to share
     */
    String getVideoPath();

    /**
     * Called when the video has been prepared for playback.
     */
    void onVideoReady();

    /**
     * Called when the user wants to share on Facebook
     */
    void shareOnFacebook();

    /**
     * Called when the user wants to share on Facebook Messenger
     */
    void shareOnMessenger();

    /**
     * Called when the user wants to share through another app
     */
    void shareOnOther();

    /**
     * Called when the user wants to toggle the video privacy setting
     */
    void togglePrivacy();

    /**
     * Checks whether the video is public or private
     */
    boolean isPublic();
  }

  /**
   * Lets the player show its default error handling only for the first error.
   */
  private static class ErrorFlagListener implements MediaPlayer.OnErrorListener {
    boolean errorReported = false;

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
      // Returns false on the first error, so the VideoView runs its own error handling, and true
      // on every later one, which marks it handled and suppresses that handling.
      boolean alreadyReported = errorReported;
      errorReported = true;
      return alreadyReported;
    }
  }

  /**
   * Joins the VideoView and SeekBar to the PlaybackControllerBase logic, listening to the player
   * for preparation, seek completion and completion, and to the seek bar for user drags.
   */
  private class VideoPlaybackController extends PlaybackControllerBase
    implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener,
      MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener {

    private SeekBar seekBar;
    private VideoView videoView;

    @Override
    protected void showProgress(int millis) {
      if (seekBar != null) seekBar.setProgress(millis);
    }

    @Override
    protected int getPosition() {
      try {
        // Before a VideoView is bound, or if the player throws IllegalStateException, the position
        // is reported as 0.
        return videoView != null? videoView.getCurrentPosition() : 0;
      } catch (IllegalStateException ignore) {
        return 0;
      }
    }

    void bindSeekBar(SeekBar seekBar) {
      this.seekBar = seekBar;
      seekBar.setOnSeekBarChangeListener(this);
    }

    void bindVideoView(VideoView videoView) {
      this.videoView = videoView;
      // The seek-complete listener is not set here because VideoView has no setter for it;
      // onPrepared sets it on the MediaPlayer instead.
      videoView.setOnPreparedListener(this);
      videoView.setOnCompletionListener(this);
    }

    @Override
    protected void setPlaying(boolean playing) {
      // The overlay play button is visible only while paused.
      ShareVideoFragment.this.setViewVisibility(R.id.play_button, playing? View.INVISIBLE : View.VISIBLE);
      if (videoView != null) {
        if (playing) videoView.start(); else videoView.pause();
      }
    }

    /**
     * Stops video playback
     */
    @Override
    protected void stop() {
      if (videoView != null) videoView.stopPlayback();
    }

    @Override
    protected void setDuration(int millis) {
      if (seekBar != null) seekBar.setMax(millis);
      // Rewinds to the start; when that seek completes, onSeekComplete can start the first
      // playback.
      seekTo(0);

      // Rounds to whole seconds, then splits into minutes and seconds; for example 125400 ms gives
      // 125 s, which is 2 minutes and 5 seconds, shown as 02:05. Minutes are not wrapped into
      // hours.
      int durInSeconds = Math.round(millis / 1e3f),
          minutes = (int)TimeUnit.SECONDS.toMinutes(durInSeconds),
          seconds = (int)(durInSeconds - TimeUnit.MINUTES.toSeconds(minutes));
      ShareVideoFragment.this.setViewText(R.id.video_duration, String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touching the bar pauses the player. The new position is applied only when the touch
        // ends.
        setPlayState(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      // Progress is in milliseconds because the seek bar's max was set to the duration in
      // setDuration.
      seekTo(seekBar.getProgress());
    }

    @Override
    public void seekTo(int millis) {
      // The base class is updated before the seek is sent to the VideoView.
      super.seekTo(millis);
      if (videoView != null) videoView.seekTo(millis);
    }

    /**
     * Video playback completed
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
      // At the end the player is paused and rewound; hasPlayedOnce is already true by then, so the
      // rewind does not restart it.
      setPlayState(false);
      seekTo(0);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
      mediaPlayer.setOnSeekCompleteListener(this);
      initDuration(mediaPlayer.getDuration());
      // READY reaches onAction, which tells the host the video is ready.
      ShareVideoFragment.this.performAction(READY);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
      onSeekFinished();
      // Auto-plays once: the first completed seek that lands at position 0 starts playback, and
      // the flag blocks it afterwards, including after the view is recreated from saved state.
      if (!hasPlayedOnce && mediaPlayer.getCurrentPosition() == 0) {
        hasPlayedOnce = true;
        togglePlayback();
      }
    }
  }

  private final VideoPlaybackController player = new VideoPlaybackController();

  /**
   * Needs a btnPrivacyContent view under top; the text and the left icon switch together between
   * public and private.
   */
  private static void updatePrivacyLabel(View top, boolean isPublic) {
      TextView label = top.findViewById(R.id.btnPrivacyContent);
      label.setText(isPublic? R.string.btnPublic : R.string.btnPrivate);
      label.setCompoundDrawablesWithIntrinsicBounds(isPublic? R.drawable.share_public : R.drawable.share_private, 0, 0, 0);
  }

  @Override
  public void onPause() {
    super.onPause();
    // PAUSE releases the player through shutdown, which is why RESUME sets the video path again.
    performAction(PAUSE);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each resume reloads the video, which leads again to onPrepared and the READY action.
    performAction(RESUME);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_share_video, container, false);
  }

  /**
   * Styles the Facebook share button and sets the video it shares
   */
  private static void configureShareButton(AssetManager assets, ShareButton facebookShareButton, Uri videoUri) {
    // The font is loaded from assets on every call.
    Typeface tf = Typeface.createFromAsset(assets, FontFamily.RobotoRegular.getAssetPath());
    facebookShareButton.setTypeface(tf);

    ShareLinkContent.Builder sharedBuilder = new ShareLinkContent.Builder();
    // The shared content is a link to the host's video URI.
    sharedBuilder.setContentUrl(videoUri);
    facebookShareButton.setShareContent(sharedBuilder.build());
  }

  @Override
  protected void onViewCreated(View top, Bundle savedInstanceState, final ShareActions actions) {
      // Tapping anywhere on the player or on the play button toggles playback.
      top.findViewById(R.id.player_layout).setOnClickListener(new ActionClickListener(PAUSE_RESUME));
      top.findViewById(R.id.play_button).setOnClickListener(new ActionClickListener(PAUSE_RESUME));

    /* Privacy Settings */
    top.findViewById(R.id.btnPrivacy).setOnClickListener(new ActionClickListener(TOGGLE_PRIVACY));

    VideoView videoView = top.findViewById(R.id.video_view);
    player.bindVideoView(videoView);
    // Each created view gets a new ErrorFlagListener, so the first error of each view gets the
    // default handling.
    videoView.setOnErrorListener(new ErrorFlagListener());

    SeekBar seekBar = top.findViewById(R.id.seek_bar);
    player.bindSeekBar(seekBar);

    ShareButton facebookShareButton = top.findViewById(R.id.btnShareOnFacebook);
    // Share buttons are looked up with null checks, so a layout without one of them is skipped
    // without error.
    if (facebookShareButton != null) {
      facebookShareButton.setOnClickListener(new ActionClickListener(SHARE_FACEBOOK));
      configureShareButton(top.getContext().getAssets(), facebookShareButton, actions.getVideoUri());
    }

    /* Messenger Share Button */
    View messengerShareButton = top.findViewById(R.id.btnFacebookMessengerShare);
    if (messengerShareButton != null) {
      messengerShareButton.setOnClickListener(new ActionClickListener(SHARE_MESSENGER));
    }

    /* Other Share Button */
    if (top.findViewById(R.id.btnShareOnOther) != null)
      top.findViewById(R.id.btnShareOnOther).setOnClickListener(new ActionClickListener(SHARE_OTHER));

    updatePrivacyLabel(top, actions.isPublic());

    // Restored only on recreation; on a first creation the field keeps its default of false.
    if (savedInstanceState != null) {
      hasPlayedOnce = savedInstanceState.getBoolean("playedOnce", false);
    }
  }

  /**
   * Action codes passed to performAction and matched in onAction; each value must be distinct for
   * the switch to tell them apart.
   */
  private static final int TOGGLE_PRIVACY = 7;

  private static final int READY = 3;

  private static final int SHARE_FACEBOOK = 1, SHARE_MESSENGER = 6, SHARE_OTHER = 2, PAUSE = 8, PAUSE_RESUME = 9, RESUME = 10;

  @Override
  protected void onAction(final ShareActions actions, int action, View top) {
    // Codes without a case are ignored.
    switch (action) {
      case PAUSE_RESUME:
          player.togglePlayback();
        break;
      case PAUSE:
          player.shutdown();
        break;
      case RESUME:
        // Load the video
        ((VideoView)top.findViewById(R.id.video_view)).setVideoPath(actions.getVideoPath());
          break;
      case READY:
        actions.onVideoReady();
        break;
      case SHARE_FACEBOOK:
        actions.shareOnFacebook();
        break;
      case SHARE_MESSENGER:
        actions.shareOnMessenger();
        break;
      case SHARE_OTHER:
        actions.shareOnOther();
        break;
      case TOGGLE_PRIVACY:
        actions.togglePrivacy();
        // The label is refreshed from isPublic after the toggle rather than flipped locally, so it
        // shows the state the host reports.
        updatePrivacyLabel(top, actions.isPublic());
        break;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The key must match the one read in onViewCreated.
    outState.putBoolean("playedOnce", hasPlayedOnce);
    super.onSaveInstanceState(outState);
  }
}
