/*
 * Receives clicks on five plugin action slots and resolves display text.
 */
package com.alsatec.privatesystem.plugin.ui;

public interface PluginItemActionListener {

    void onAction0();

    void onAction1();

    void onAction2();

    void onAction3();

    void onAction4();

    String getActionText(String str);
}
