/*
 * Click and long-click callbacks by item position; long-click returns a boolean.
 */
package com.drasatec.circledemo.listener;

public interface RecycleViewItemListener {

    public void onItemClick(int position);

    public boolean onItemLongClick(int position);
}
