/*
 * Declares two callbacks for a view and an integer position: one for a tap and one for a long
 * press.
 */
package com.alsatec.privatesystem.media.base;

import android.view.View;

/**
 * Click event
 *
 */
public interface ItemClickListener {

  void onItemClick(View view, int position);

  void onItemLongClick(View view, int position);

}
