/*
 * Supplies the plugin screen's two pages to a view pager: new plugins first and installed plugins
 * second. The fragments are created once in the constructor and returned by position. Each page's
 * title is the string resource its fragment names, resolved through the context kept here.
 */
package com.alsatec.privatesystem.plugin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alsatec.privatesystem.plugin.BasePluginFragment;
import com.alsatec.privatesystem.plugin.PluginInstallFragment;
import com.alsatec.privatesystem.plugin.PluginNewFragment;

import java.util.ArrayList;
import java.util.List;

public class PluginPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<BasePluginFragment> fragments = new ArrayList<>();

    public PluginPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        loadFragments();
    }

    /**
     * The order is fixed: position 0 is the new-plugins page and position 1 is the installed page.
     */
    private void loadFragments() {
        fragments.clear();
        fragments.add(PluginNewFragment.newInstance());
        fragments.add(PluginInstallFragment.newInstance());
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        BasePluginFragment fragment = fragments.get(position);
        final int titleRes = fragment.getTitleRes();
        // Resolves the fragment's title resource id to text with the stored context.
        return context.getString(titleRes);
    }
}
