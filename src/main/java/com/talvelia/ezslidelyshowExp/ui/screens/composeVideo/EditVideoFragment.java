/*
 * Hosts three editing tabs (theme, duration and music) and swaps the matching child fragment into
 * one container when a tab is clicked. The selected tab is marked through the view's selected
 * state and by showing only its label. That selection is saved under "selected" and restored on
 * recreation, while the child fragment manager itself restores whichever fragment was shown.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;

import common.core.ui.base.fragments.BaseFragment;

public class EditVideoFragment extends BaseFragment<EditVideoFragment.EditVideoHost>
		implements View.OnClickListener {

	public EditVideoFragment() {

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_video, container, false);
	}

	@Override
	protected void onViewCreated(View view, Bundle savedInstanceState, EditVideoHost editVideoHost) {
		view.findViewById(R.id.action_theme).setOnClickListener(this);
		view.findViewById(R.id.action_duration).setOnClickListener(this);
		view.findViewById(R.id.action_music).setOnClickListener(this);
		// On first creation the theme tab and its fragment are shown by default; on recreation
		// only the tab highlight is restored here.
		if (savedInstanceState == null) {
			showFragment(new ThemesFragment());
			setTabSelected(true, R.id.action_theme);
		} else {
			setTabSelected(true, savedInstanceState.getInt("selected"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("selected", findSelectedTab(R.id.action_theme, R.id.action_duration, R.id.action_music));
		super.onSaveInstanceState(outState);
	}

	private int findSelectedTab(int... tabIds) {
		for (int tabId : tabIds) {
			View tab = findView(tabId);
			if (tab != null && tab.isSelected()) return tabId;
		}
		// Returns 0 when none of the given tab views is found or selected.
		return 0;
	}

	private void setTabSelected(boolean selected, int... tabIds) {
		for (int tab : tabIds) {
			View tabView = findView(tab);
			if (tabView != null) {
				tabView.setSelected(selected);
				View labelView = tabView.findViewWithTag("text");
				// Each tab view is expected to hold a child tagged "text"; that label is shown
				// only on the selected tab.
				labelView.setVisibility(selected ? View.VISIBLE : View.GONE);
			}

		}
	}

	private synchronized void showFragment(Fragment fragment) {
		// Fragments are tagged by class name, so asking for the type already in the container does
		// nothing; replace drops whichever fragment was shown before.
		String fragmentTag = fragment.getClass().getCanonicalName();
		FragmentManager fragmentManager = getChildFragmentManager();
		Fragment existingFragment = fragmentManager.findFragmentByTag(fragmentTag);
		if (existingFragment == null) {
			FragmentTransaction fragmentTransaction =
					fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);
			fragmentTransaction.commit();
		}
	}


	@Override
	public void onClick(View view) {
		// Clears every tab first so only the clicked one stays selected.
		setTabSelected(false, R.id.action_theme, R.id.action_duration, R.id.action_music);
		setTabSelected(true, view.getId());
		BaseFragment fragment = null;
		switch (view.getId()) {
			case R.id.action_theme:
				fragment = new ThemesFragment();
				break;
			case R.id.action_duration:
				fragment = new DurationFragment();
				break;
			case R.id.action_music:
				fragment = new MusicFragment();
				break;
			default:
				break;
		}
		if (fragment != null) showFragment(fragment);
	}


	public interface EditVideoHost {

	}
}
