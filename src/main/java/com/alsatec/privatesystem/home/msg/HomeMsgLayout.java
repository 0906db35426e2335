/*
 * Connects the action and dismiss buttons of a home message view to the list's callback. A click
 * on either passes the bound HomeMsg to the callback, and the item is then removed from the list
 * at its position.
 */
package com.alsatec.privatesystem.home.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alsatec.privatesystem.R;
import com.alsatec.tools.home.item.HomeItemLayout;
import com.alsatec.tools.home.msg.HomeMsg;

/**
 * The view of a home message: its action and its dismiss button hand the message to the list's
 * callback, and either way the message leaves the list.
 */
public class HomeMsgLayout extends HomeItemLayout<HomeMsg> implements View.OnClickListener {

    public HomeMsgLayout(Context context) {
        super(context);
    }

    public HomeMsgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeMsgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.home_msg_action).setOnClickListener(this);
        findViewById(R.id.home_msg_dismiss).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // itemCallback and homeItem come from HomeItemLayout; until both are set, a click does
        // nothing.
        if (itemCallback == null || homeItem == null) {
            return;
        }
        HomeMsg homeMsg = (HomeMsg) homeItem.getData();
        // Any view other than the action button counts as a dismiss; only these two buttons get
        // this listener.
        if (v.getId() == R.id.home_msg_action) {
            itemCallback.onMsgClick(getContext(), homeMsg);
        } else {
            itemCallback.onMsgDismiss(getContext(), homeMsg);
        }
        // Runs after either branch, so the item leaves the list whether it was acted on or
        // dismissed.
        itemCallback.onItemRemoved(homeItem, position);
    }
}
