/*
 * Shows the theme manager's themes in a horizontal list, scrolled to the currently selected theme.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;

public class ThemesFragment extends ThemePreviewFragment<ThemesFragment.ThemesHost> {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_themes, container, false);
	}

	@Override
	protected void onViewCreated(View view, Bundle savedInstanceState, ThemesHost mHost) {
		super.onViewCreated(view, savedInstanceState, mHost);
		RecyclerView mThemeList = view.findViewById(R.id.theme_list);
		// Fixed size lets the list skip relaying out itself when its adapter contents change.
		mThemeList.setHasFixedSize(true);

		LinearLayoutManager mThemeLayoutManager = new LinearLayoutManager(view.getContext(),
						LinearLayoutManager.HORIZONTAL, false);
		mThemeList.setLayoutManager(mThemeLayoutManager);

		mThemeList.setAdapter(mHost.getThemeManager().getThemes().getAdapter());

		RecyclerView.ItemAnimator itemAnimator = mThemeList.getItemAnimator();
		// Turning off change animations stops a changed item from cross-fading, e.g. when the
		// selection moves; other animator types are left as they are.
		if (itemAnimator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		}
		mThemeLayoutManager.scrollToPosition(mHost.getThemeManager().getThemes().getSelectedPosition());
	}

	/**
	 * Nothing is redrawn when the theme becomes ready; the list relies on its adapter alone.
	 */
	@Override
	protected void onThemeReady() {

	}


	public interface ThemesHost extends ThemePreviewFragment.ThemeFragmentHost {

	}
}
