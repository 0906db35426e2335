/*
 * Supplies the rate-the-app home message, its view and its click action.
 */
package com.alsatec.privatesystem.home.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.setting.rateapp.RateAppHelper;
import com.alsatec.tools.home.msg.HomeMsg;

/**
 * The rate-the-app message: its action opens the store page of this app.
 */
public class RateMsgHandler implements HomeMsgFactory.MsgHandler {

    @Override
    public HomeMsg createHomeMsg() {
        // The type MSG_TYPE_RATE makes HomeMsgFactory.getMsgHandler route clicks on this message
        // back to this class.
        return new HomeMsg(HomeMsgFactory.MSG_TYPE_RATE);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        // attachToRoot is false, so the list adds the view to parent itself.
        return LayoutInflater.from(context).inflate(R.layout.homeitem_msg_layout, parent, false);
    }

    @Override
    public void onMsgClick(Context context, HomeMsg homeMsg) {
        RateAppHelper.openStore(context);
    }
}
