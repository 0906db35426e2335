/*
 * The fragment's tag decides both the text shown and which preferences file the OK button marks,
 * so one class serves both guides and each caller must show it with one of the two tags.
 */
package com.alsatec.privatesystem.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.privatesystem.R;

/**
 * First-run guide. Shown with the tag "appGuide" (Home) or "magicGuide" (icon disguise); its OK
 * writes first_run=false into app_guide or magic_guide, so it shows only once.
 */
public class GuidePage extends DialogFragment implements View.OnClickListener {

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_guide_page, container, false);
        TextView text = (TextView) view.findViewById(R.id.guide_text);
        // Any tag but magicGuide, including none, gives the Home text; the literal comes first so
        // a null tag does not throw.
        text.setText("magicGuide".equals(getTag()) ? R.string.home_guide_magic_text : R.string.home_guide_text);
        view.findViewById(R.id.guide_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String prefsName = "magicGuide".equals(getTag()) ? "magic_guide" : "app_guide";
        // commit writes synchronously before dismiss, so the flag is already stored when the
        // dialog goes.
        getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean("first_run", false).commit();
        dismiss();
    }
}
