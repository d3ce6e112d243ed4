/*
 * Lets the user pick the target video length, either by dragging a seek bar or by tapping fixed
 * 15, 30 and 60 second buttons, and writes the choice into the host theme manager's length config.
 * The seek bar runs from zero to max minus min, so its progress is an offset from the config's
 * minimum length. Each input path stops the preview player and refreshes the labels and button
 * states. updateSeekBars redraws everything from the config whenever the view is built, the theme
 * becomes ready or a button sets a new target.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DurationFragment extends ThemePreviewFragment<DurationFragment.DurationFragmentHost>
		implements SeekBar.OnSeekBarChangeListener, LengthButtonsController.OnLengthSelectedListener {

	/**
	 * Tracks the length buttons and reports taps back through onLengthSelected, since this
	 * fragment is passed to it as the listener.
	 */
	private final LengthButtonsController helper;

	public DurationFragment() {
		helper = new LengthButtonsController(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_duration, container, false);
	}

	@Override
	protected void onViewCreated(View view, Bundle savedInstanceState, DurationFragmentHost mHost) {
		super.onViewCreated(view, savedInstanceState, mHost);
		SeekBar lengthSeekBar = view.findViewById(R.id.length_seekbar);
		lengthSeekBar.setOnSeekBarChangeListener(this);
		helper.addButton(view, R.id.length_15sec, 15);
		helper.addButton(view, R.id.length_30sec, 30);
		helper.addButton(view, R.id.length_1min, 60);
		updateSeekBars(mHost.getThemeManager().getLengthConfig());
	}

	@Override
	protected void onThemeReady() {
		if (getFragmentHost() != null) {
			updateSeekBars(getFragmentHost().getThemeManager().getLengthConfig());
		}
	}

	/**
	 * Maps the config onto the seek bar as an offset from the minimum: with min 10, max 120 and
	 * target 30, the bar gets max 110 and progress 20.
	 */
	private void updateSeekBars(final VideoLengthConfig videoConfig) {
		int lengthMin = videoConfig.getMinLength();
		int lengthMax = videoConfig.getMaxLength();
		setSeekBarMax(R.id.length_seekbar, lengthMax - lengthMin);
		int lengthTarget = videoConfig.getTargetLength();
		setSeekBarProgress(R.id.length_seekbar, lengthTarget - lengthMin);
		setLengthLabel(R.id.length_max, lengthMax, getString(R.string.max));
		setLengthLabel(R.id.target_length, lengthTarget, getString(R.string.set_video_length));
		helper.updateButtons(getView(), lengthTarget, lengthMax);
	}

	// Fills the label template with the length formatted as mm:ss
	private void setLengthLabel(int viewId, int seconds, String template) {
		// For 75 seconds, minutes is 1 and the remainder is 75 - 60 = 15, giving "01:15", which is
		// then passed to the template as its format argument.
		long minutes = TimeUnit.SECONDS.toMinutes(seconds);
		String value = String.format(Locale.getDefault(), "%02d:%02d", minutes,
				seconds - TimeUnit.MINUTES.toSeconds(minutes));
		setText(viewId, String.format(Locale.getDefault(), template, value));
	}


	@Override
	public void onLengthSelected(int length, boolean successful) {
		DurationFragmentHost mHost = getFragmentHost();
		if (mHost != null && successful) {
			// Only lengths up to the config's maximum are applied, and the preview is stopped
			// before the target changes. Longer lengths leave the config untouched and show a
			// toast matching the tapped button.
			if (mHost.getThemeManager().getLengthConfig().getMaxLength() >= length) {
				mHost.getThemeManager().getPreviewPlayer().stop();
				mHost.getThemeManager().getLengthConfig().setTargetLength(length);
				updateSeekBars(mHost.getThemeManager().getLengthConfig());
			} else {
				// TODO: This is very static...
				switch (length) {
					case 15:
						Toast.makeText(getContext(), R.string.wrong_length_15sec_msg, Toast.LENGTH_LONG).show();
						break;
					case 30:
						Toast.makeText(getContext(), R.string.wrong_length_30sec_msg, Toast.LENGTH_LONG).show();
						break;
					case 60:
						Toast.makeText(getContext(), R.string.wrong_length_1min_msg, Toast.LENGTH_LONG).show();
						break;
					default:
						Toast.makeText(getContext(), R.string.wrong_length_msg, Toast.LENGTH_LONG).show();
						break;
				}
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		DurationFragmentHost mHost = getFragmentHost();
		// fromUser is true only for user drags. The setProgress call in updateSeekBars does not write
		// the target back here.
		if (mHost != null && fromUser) {
			// Converts the bar offset back into seconds, e.g. min 10 plus progress 20 gives 30.
			int lengthTarget = mHost.getThemeManager().getLengthConfig().getMinLength() + progress;
			setLengthLabel(R.id.target_length, lengthTarget, getString(R.string.set_video_length));
			mHost.getThemeManager().getLengthConfig().setTargetLength(lengthTarget);
			helper.updateButtons(getView(), lengthTarget, mHost.getThemeManager().getLengthConfig().getMaxLength());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Stops the preview once the drag ends rather than on every progress step.
		getFragmentHost().getThemeManager().getPreviewPlayer().stop();
	}

	@Override
	public void onDestroyView() {
		// Releases the buttons before super tears down the view, while getView still returns it.
		helper.release(getView());
		super.onDestroyView();
	}

	public interface DurationFragmentHost extends ThemePreviewFragment.ThemeFragmentHost {

	}
}
