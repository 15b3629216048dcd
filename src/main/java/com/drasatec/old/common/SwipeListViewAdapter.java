/*
 * Contract for list adapters offering a visibility toggle and item click listener.
 */
package com.drasatec.old.common;

import android.widget.AdapterView;

public interface SwipeListViewAdapter {
    void setVisible(boolean visible);

    void setItemClickListener(AdapterView.OnItemClickListener itemClickListener);

    AdapterView.OnItemClickListener getItemClickListener();
}
