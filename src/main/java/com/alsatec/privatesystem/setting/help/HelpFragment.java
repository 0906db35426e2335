/*
 * Builds the help page: it inflates the layout, sets the title, and paints the status bar, top
 * bar, background and help text from the current theme's colours, which are read each time the
 * view is created. Tapping the title closes the whole host activity rather than popping this
 * fragment.
 */
package com.alsatec.privatesystem.setting.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;

/**
 * Help page of NavSettingActivity (fragment_id 8). The title is the back button.
 */
public class HelpFragment extends Fragment implements View.OnClickListener {

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        TextView titleView = (TextView) view.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.setting_help);
        titleView.setOnClickListener(this);

        ThemeColors themeColors = ThemeManager.getThemeColors(getActivity());
        StatusBarUtils.setStatusBarColor(getActivity(), themeColors.getPrimaryColor());
        view.findViewById(R.id.top_bar).setBackgroundColor(themeColors.getPrimaryColor());
        view.setBackgroundColor(themeColors.getBackgroundColor());
        ((TextView) view.findViewById(R.id.help_text)).setTextColor(themeColors.getTextColor());
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ends the whole activity, so any other fragment it holds closes with it.
        getActivity().finish();
    }
}
