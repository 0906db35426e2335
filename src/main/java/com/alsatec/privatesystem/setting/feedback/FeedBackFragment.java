/*
 * Feedback form with a message body and an optional contact field, coloured from the ThemeManager
 * palette and sent through ROMCenter.postFeedback when the top-bar action is tapped. onCreateView
 * stores the activity as context, then calls initViews and then applyTheme, which uses the views
 * that initViews looks up. The action tap first checks DownloadUtil permissions; without them it
 * only requests them. With permissions granted, submitFeedback checks the network, the content and
 * the contact in that order, posts the feedback and clears the form.
 */
package com.alsatec.privatesystem.setting.feedback;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.theme.ThemeColors;
import com.alsatec.tools.theme.ThemeManager;
import com.alsatec.privatesystem.util.DownloadUtil;
import com.alsatec.tools_privacyspacy.utils.StatusBarUtils;
import com.alsatec.tools_privacyspacy.utils.SystemUtils;
import com.qualelor.romcenter.ROMCenter;
import com.umeng.analytics.MobclickAgent;

import java.util.Objects;

public class FeedBackFragment extends Fragment implements View.OnClickListener {
    private TextView titleView;
    private TextView actionView;
    private EditText contentEdit;
    private EditText contactEdit;
    private View topBar;
    private LinearLayout feedbackLayout;

    /**
     * Holds the host activity, captured in onCreateView, and is used for the permission calls in
     * onClick.
     */
    private Context context;

    public static FeedBackFragment newInstance() {
        FeedBackFragment fragment = new FeedBackFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_feed_back, container, false);
        context = getActivity();
        initViews(fragmentLayout);
        applyTheme();
        return fragmentLayout;
    }

    private void initViews(View fragmentLayout) {
        titleView = (TextView) fragmentLayout.findViewById(R.id.toolbar_title);
        actionView = (TextView) fragmentLayout.findViewById(R.id.top_bar_action);

        titleView.setText(R.string.setting_feedback_title);
        actionView.setText(R.string.setting_feedback_action);

        actionView.setTextColor(getResources().getColor(R.color.fineos_item_default_text));

        titleView.setOnClickListener(this);
        actionView.setOnClickListener(this);

        actionView.setVisibility(View.VISIBLE);
        actionView.setTextColor(Color.WHITE);

        topBar = fragmentLayout.findViewById(R.id.top_bar);
        feedbackLayout = (LinearLayout) fragmentLayout.findViewById(R.id.feedback_layout);
        contentEdit = (EditText) fragmentLayout.findViewById(R.id.feedback_content);
        contactEdit = (EditText) fragmentLayout.findViewById(R.id.feedback_contact);

        AccountManager accountManager =
                AccountManager.get(getContext());

        Account[] accounts =
                accountManager.getAccountsByType("com.google");

        // Prefill the contact field with the last Google account
        int n = accounts.length;
        // Takes the last account returned. For example, with accounts [a@x, b@x] the contact field
        // gets b@x; with no accounts, the field keeps its layout text.
        if (n > 0) {
            contactEdit.setText(accounts[n - 1].name);
        }
    }

    /**
     * Must run after initViews, because it colours views found there. The status bar and the top
     * bar both get the primary colour, so they match.
     */
    private void applyTheme() {
        ThemeColors themeColors = ThemeManager.getThemeColors(getActivity());
        int color = themeColors.getPrimaryColor();
        StatusBarUtils.setStatusBarColor(getActivity(), color);
        feedbackLayout.setBackgroundColor(themeColors.getBackgroundColor());

        contentEdit.setBackgroundColor(themeColors.getItemBackgroundColor());
        contentEdit.setTextColor(themeColors.getTextColor());
        contentEdit.setHintTextColor(themeColors.getHintTextColor());
        contactEdit.setBackgroundColor(themeColors.getItemBackgroundColor());
        contactEdit.setTextColor(themeColors.getTextColor());
        contactEdit.setHintTextColor(themeColors.getHintTextColor());

        topBar.setBackgroundColor(color);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_action:
                // Without permissions the tap only issues a request with code 1; nothing is
                // submitted until a later tap, once the permissions are granted.
                if (DownloadUtil.hasPermissions(context)) {
                    DownloadUtil.prepare(context);
                    submitFeedback();
                } else {
                    DownloadUtil.requestPermissions(context, 1);
                }
                break;
            case R.id.toolbar_title:
                getActivity().finish();
                break;
        }
    }

    /**
     * Checks run in order: network, then content, then contact. Example: content "  " trims to
     * empty and shows the message-missing toast. An empty contact skips validation, while a
     * non-empty contact must pass DownloadUtil.isValidContact. A missing network shows a dialog
     * instead of a toast.
     */
    private void submitFeedback() {
        if (isNetworkAvailable()) {
            // Content made only of whitespace counts as empty here.
            if ((contentEdit.getText().toString().isEmpty() || contentEdit.getText().toString().trim().isEmpty())) {
                Toast.makeText(getContext().getApplicationContext(),
                        getString(R.string.setting_feedback_message_null), Toast.LENGTH_SHORT).show();

            } else if (!contactEdit.getText().toString().isEmpty()
                    && !DownloadUtil.isValidContact(contactEdit.getText().toString())) {
                Toast.makeText(getContext().getApplicationContext(),
                        getString(R.string.setting_feedback_contacts_null), Toast.LENGTH_SHORT).show();
            } else {
                String content = contentEdit.getText().toString();
                String contact = contactEdit.getText().toString();
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                        Objects.equals(content, ""))) {
                    Toast.makeText(getContext().getApplicationContext(),
                            getString(R.string.setting_feedback_message_null), Toast.LENGTH_SHORT).show();
                } else {
                    // Content and contact are sent untrimmed; the other three arguments are null.
                    ROMCenter.postFeedback(null, content, contact, null, null);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard through the contact field's window token, which both
                    // fields share.
                    imm.hideSoftInputFromWindow(contactEdit.getWindowToken(), 0);
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.setting_feedback_dialog_thank), Toast.LENGTH_SHORT).show();
                    // Both fields are cleared after posting, so tapping again shows the
                    // empty-content toast instead of sending the same text twice.
                    contactEdit.setText("");
                    contentEdit.setText("");
                }
            }
        } else {
            showMessageDialog(getString(R.string.setting_feedback_network_error));
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK; the button only closes it.
     */
    private void showMessageDialog(String messageText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false).setMessage(messageText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // there is no need to add action for click message dialog
                    }
                });
        builder.create().show();
    }

    private boolean isNetworkAvailable() {
        return SystemUtils.isNetworkConnected(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FeedbackFragmentScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FeedbackFragmentScreen");
    }
}
