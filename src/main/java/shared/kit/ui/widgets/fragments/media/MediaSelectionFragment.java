/*
 * Shows the host loader's media in a grid. Once the view exists, the grid takes its column width
 * from the loader's item size and asks the loader for the list. The list arrives in onMediaLoaded
 * and replaces the adapter's items. A tap is passed to the host and then the grid is redrawn, so
 * each cell's check mark is read again from host.isSelected. Cells fetch their thumbnails through
 * the same loader.
 */
package shared.kit.ui.widgets.fragments.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.videomaker.model.MediaItem;
import com.talvelia.videomaker.model.VideoItem;

import common.core.ui.base.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/** The device's photos and videos in a three-column grid; selected ones are marked. */
public class MediaSelectionFragment extends BaseFragment<MediaSelectionFragment.MediaSelectionListener>
        implements MediaLoader.Callback, AdapterView.OnItemClickListener {

    /**
     * The host owns the selection; the fragment only reports taps and reads isSelected back.
     */
    public interface MediaSelectionListener extends MediaPickerListener {
        void onMediaItemClicked(MediaItem item);
    }

    /**
     * Starts with an empty list, so the grid shows nothing until the loader delivers.
     */
    private final MediaAdapter adapter = new MediaAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_selection, container, false);
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState, MediaSelectionListener host) {
        GridView grid = view.findViewById(R.id.media_grid);
        grid.setColumnWidth(host.getMediaLoader().getItemSize());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        // The loader posts the result back on the main thread, so onMediaLoaded may touch the
        // adapter directly.
        host.getMediaLoader().load(this);
    }

    @Override
    public void onMediaLoaded(List<MediaItem> items) {
        // Takes the list reference as given, without copying it.
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaSelectionListener host = getFragmentHost();
        // Without an attached host the tap is ignored.
        if (host != null) {
            host.onMediaItemClicked(adapter.getItem(position));
            // Redraws so cells pick up the changed selection.
            adapter.notifyDataSetChanged();
        }
    }

    private class MediaAdapter extends BaseAdapter {
        List<MediaItem> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MediaItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused cell still carries the old item's state, so every visible part is set again
            // below.
            View cell = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);
            MediaSelectionListener host = getFragmentHost();
            MediaItem item = getItem(position);
            // Cells are as tall as the column width, which makes them square.
            cell.getLayoutParams().height = host.getMediaLoader().getItemSize();
            host.getMediaLoader().loadThumbnail(item, cell.findViewById(R.id.media_thumbnail));
            cell.findViewById(R.id.media_video_badge).setVisibility(item instanceof VideoItem ? View.VISIBLE : View.GONE);
            cell.findViewById(R.id.media_check).setVisibility(host.isSelected(item) ? View.VISIBLE : View.GONE);
            return cell;
        }
    }
}
