/*
 * A tap builds a fresh ListPopupWindow over the current adapter, anchored to this view; a pick
 * sets the text, tells the listener, then dismisses, and the dismiss reports state 1. Without an
 * adapter a tap does nothing, and the listener is optional throughout.
 */
package com.alsatec.privatesystem.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

/**
 * A text field that opens its list in a popup when tapped; the picked item becomes its text.
 * The listener hears each pick and each change of the popup (0 = open, 1 = closed).
 */
public class SuperSpinner extends AppCompatTextView implements View.OnClickListener {

    public interface PopItemListener {
        void onPopItemClick(SuperSpinner superSpinner, int position, long id);

        void onPopStateChange(int state);
    }

    private ListAdapter adapter;
    private PopItemListener listener;
    private ListPopupWindow popup;

    public SuperSpinner(Context context) {
        this(context, null);
    }

    public SuperSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnPopItemClickListener(PopItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (adapter == null) {
            return;
        }
        // A new popup per tap, so an adapter set through setAdapter shows on the next tap.
        popup = new ListPopupWindow(getContext());
        popup.setAdapter(adapter);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text is String.valueOf of the item, so an object shows its toString and a
                // null item shows "null".
                setText(String.valueOf(adapter.getItem(position)));
                if (listener != null) {
                    listener.onPopItemClick(SuperSpinner.this, position, id);
                }
                // Dismissing fires the dismiss listener, so after a pick the listener hears the
                // item first and state 1 second.
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onPopStateChange(1);
                }
            }
        });
        popup.show();
        if (listener != null) {
            // Reported after show, so state 0 follows the popup appearing.
            listener.onPopStateChange(0);
        }
    }
}
