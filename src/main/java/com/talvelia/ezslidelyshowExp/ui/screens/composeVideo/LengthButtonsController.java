/*
 * Keeps a map from button view id to length in seconds, filled by addButton in the order added.
 * Each click reports its seconds with successful always true. updateButtons marks as selected each
 * button whose seconds equal the target. release detaches the click listeners and empties the map,
 * so buttons must be added again after it.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/** The preset length buttons: a click reports its length; the one matching the target is marked. */
public class LengthButtonsController {
    public interface OnLengthSelectedListener {
        void onLengthSelected(int length, boolean successful);
    }

    private final OnLengthSelectedListener listener;
    private final Map<Integer, Integer> lengths = new LinkedHashMap<>();

    public LengthButtonsController(OnLengthSelectedListener listener) {
        this.listener = listener;
    }

    public void addButton(View root, int id, final int seconds) {
        // Adding the same id again replaces its seconds and its click listener.
        lengths.put(id, seconds);
        root.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLengthSelected(seconds, true);
            }
        });
    }

    public void updateButtons(View root, int targetLength, int maxLength) {
        if (root == null) return;
        for (Map.Entry<Integer, Integer> entry : lengths.entrySet()) {
            root.findViewById(entry.getKey()).setSelected(entry.getValue() == targetLength);
        }
    }

    public void release(View root) {
        if (root != null) {
            for (int id : lengths.keySet()) root.findViewById(id).setOnClickListener(null);
        }
        lengths.clear();
    }
}
