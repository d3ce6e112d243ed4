/*
 * Shows two music lists, popular tracks and the device's own music, as tabs of a TabHost, each
 * bound to an adapter supplied by the theme manager's music helper. The device list is filled by a
 * CursorLoader over the MediaStore audio table, whose cursor is swapped into that list's adapter.
 * The fragment also registers as the theme manager's listener. A failed theme load reveals a retry
 * layout whose button requests a theme reload, and any other state hides it again. Numeric action
 * codes passed to performAction are handled in onAction.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.screens.music.MusicListType;
import com.talvelia.ezslidelyshowExp.ui.screens.music.MusicManager;
import com.talvelia.ezslidelyshowExp.ui.screens.music.SongCursorAdapter;

import common.core.ui.base.fragments.BaseFragment;

public class MusicFragment extends BaseFragment<SelectionListener>
		implements ThemeViewHost, View.OnClickListener {

	public MusicFragment() {

	}

	@Override
	public void onPause() {
		super.onPause();
		// Requests action 1, which onAction handles by loading the music helper.
		performAction(1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_music, container, false);
	}

	@Override
	protected void onViewCreated(View view, Bundle savedInstanceState, SelectionListener selectionListener) {

		bindMusicList(view, R.id.popular_music_list, R.id.popular_music_empty_view,
				selectionListener.getThemeManager().getMusicHelper(), MusicListType.POPULAR);
		bindMusicList(view, R.id.my_music_list, R.id.my_music_empty_view,
				selectionListener.getThemeManager().getMusicHelper(), MusicListType.MY);

		TabHost mTabHost = view.findViewById(R.id.tabHost);
		mTabHost.setup();

		//***Adding tab 1****************************************************************
		addMusicTab(
				mTabHost,
				MusicListType.POPULAR.toString(),
				R.id.popular_music_tab,
				getString(R.string.tabPopularMusic));

		//***Adding tab 2*******************************************************
		addMusicTab(
				mTabHost,
				MusicListType.MY.toString(),
				R.id.my_music_tab,
				getString(R.string.tabMyMusic));
		View button = view.findViewById(R.id.try_again_button);
		button.setOnClickListener(this);

		// Registers for theme state changes, which drive the retry layout through
		// onThemeStateChanged.
		selectionListener.getThemeManager().setListener(this);
		if (selectionListener.getThemeManager().getMusicHelper().getSelectedListType() == MusicListType.MY) {
			// Index 1 because the popular tab was added first, at index 0.
			mTabHost.setCurrentTab(1); // My music tab
		}
	}

	@Override
	public void onThemeStateChanged(ThemeLoadState currentState) {
		int newViewState;
		// Only FAILED shows the retry layout (code 3); every other state hides it (code 4).
		switch (currentState) {
			case FAILED:
				newViewState = 3;
				break;
			default:
				newViewState = 4;
				break;
		}
		performAction(newViewState);
	}

	@Override
	protected void onAction(SelectionListener selectionListener, int viewState, View mainView) {
		switch (viewState) {
			case 1:
				selectionListener.getThemeManager().getMusicHelper().load();
				return;
			case 2:
				selectionListener.getThemeManager().loadThemes();
				return;
			case 3:
				mainView.findViewById(R.id.retry_layout).setVisibility(View.VISIBLE);
				return;
			case 4:
				mainView.findViewById(R.id.retry_layout).setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader with id 0 reuses an existing loader if one is already running, so recreation
		// does not start a new query.
		LoaderManager.getInstance(this).initLoader(0, null, new MusicCursorCallbacks());
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.try_again_button:
				performAction(2);
				break;
		}
	}

	private static void bindMusicList(View contentView, int listId, int emptyViewId,
									  MusicManager musicManager, MusicListType musicList) {
		ListView listView = contentView.findViewById(listId);
		listView.setEmptyView(contentView.findViewById(emptyViewId));
		listView.setAdapter(musicManager.getListAdapter(musicList));
		// The saved track position is restored only in the list whose type matches the selection.
		if (musicList == musicManager.getSelectedListType()) {
			listView.setSelection(musicManager.getSelectedTrackPosition());
		}
	}


	private static void addMusicTab(TabHost mTabHost, String tabTag, int tabContentId, String tabTitle) {
		TabHost.TabSpec tabSpec =
				mTabHost.newTabSpec(tabTag); // TODO: Add constant for tab tag?
		tabSpec.setIndicator(tabTitle);
		tabSpec.setContent(tabContentId);
		mTabHost.addTab(tabSpec);
	}

	private class MusicCursorCallbacks
			implements LoaderManager.LoaderCallbacks<Cursor> {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Selects audio rows whose is_music column is not 0 and whose duration is above 0,
			// with the projection taken from the song adapter and no sort order.
			return new CursorLoader(getActivity(),
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					SongCursorAdapter.COLUMNS,
					"is_music!=? AND duration >?",
					new String[]{"0", "0"},
					null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			showCursor(data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Passing null drops the adapter's reference to the old cursor once the loader resets.
			showCursor(null);
		}

		private void showCursor(Cursor cursor) {
			// The view may be gone when the loader reports; the My list adapter must be a
			// CursorAdapter for the cast to hold.
			View boundView = findView(R.id.my_music_list);
			if (boundView != null) {
				ListView listView = (ListView) boundView;
				((CursorAdapter) listView.getAdapter()).swapCursor(cursor);
			}
		}
	}

}
