/*
 * Walks the user through a security question in one of two modes chosen by the "security_state"
 * argument. In mode 1 the user picks a preset question from the spinner or types a custom one and
 * enters an answer. The password passed in the arguments is then stored together with them, and
 * the home screen opens. In mode 2 the stored settings are loaded and their question is shown. A
 * matching question and answer then lead on to the pattern or digit fragment with
 * "retrieve_password" set. Presets load on a background task and custom questions are inserted on
 * a worker thread. Both report back through the handler, which then shows the spinner or saves the
 * settings.
 */
package com.alsatec.privatesystem.applock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.privatesystem.R;
import com.alsatec.privatesystem.applock.pattern.LockSettings;
import com.alsatec.privatesystem.applock.pattern.LockSettingsManager;
import com.alsatec.privatesystem.applock.pattern.PasswordHasher;
import com.alsatec.privatesystem.applock.pattern.PatternFragment;
import com.alsatec.privatesystem.applock.pattern.SecurityQuestion;
import com.alsatec.privatesystem.applock.pattern.SecurityQuestionDao;
import com.alsatec.privatesystem.applock.service.LockModeManager;
import com.alsatec.privatesystem.home.HomeActivity;
import com.alsatec.privatesystem.widget.SuperSpinner;
import com.alsatec.tools_privacyspacy.utils.ActivityCollector;

import java.util.ArrayList;

public class SecurityFragment extends Fragment implements View.OnClickListener, UnlockActivity.BackPressListener, SuperSpinner.PopItemListener {

    private static final String TAG = "SecurityFragment";
    /**
     * Two clicks on the same view closer than this many milliseconds count as a double click in
     * isDoubleClick.
     */
    private static final long DOUBLE_CLICK_INTERVAL = 1000L;

    /**
     * Message codes for the handler; background work posts these so that showing the spinner and
     * saving run on the handler's thread.
     */
    private static final int SHOW_QUESTION_SPINNER = 2;
    private static final int SAVE_SECURITY_SETTINGS = 3;

    private TextView questionTitle;
    private TextView lockHint;
    private SuperSpinner questionSpinner;
    private EditText questionInput;
    private TextView answerTitle;
    private EditText answerInput;
    private Button submitButton;
    private TextView savedQuestionView;

    /**
     * Preset questions in database order. Index i matches adapter position i, because the adapter
     * lists these descriptions first and the custom entry last.
     */
    private ArrayList<SecurityQuestion> questions;

    private ArrayAdapter<String> adapter;

    private LockSettingsManager lockSettingsManager;
    /**
     * Starts empty so isAnswerCorrect has an object to read before the stored settings arrive;
     * applyLockSettings replaces it in mode 2.
     */
    private LockSettings settings = LockSettings.createEmpty();

    private Context context;
    /**
     * 1 sets a question and 2 answers the stored one; it stays 1 when the fragment has no
     * arguments.
     */
    private int state = 1;
    private Toast toast;
    /**
     * Read from the arguments only in mode 1, and written into the settings by
     * saveSecuritySettings.
     */
    private String password;

    private SecurityQuestion selectedQuestion;
    /**
     * Last position picked in the spinner; it stays 0 if nothing is picked, so mode 2 then checks
     * against the first label.
     */
    private int selectedPosition;
    private String question;
    /**
     * Shared by the question and answer fields, capping each at 10 characters.
     */
    private InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(10);
    private int enterMode;

    public static SecurityFragment newInstance() {
        return new SecurityFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            state = arguments.getInt("security_state");
            if (state == 1) {
                password = arguments.getString("security_password");
            }
            enterMode = arguments.getInt("enter_mode", 0);
            Log.d(TAG, "onCreate: mCurrState:" + state + " mCurrMode:" + enterMode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guard_question_layout, container, false);
        context = getActivity();
        // Mode 2 first builds the mode 1 views, then overrides the hint and reveals the saved
        // question view. The data source opens asynchronously, and its result fills that view
        // later on the main thread.
        if (state == 1) {
            setupSetQuestionViews(view);
        } else if (state == 2) {
            openDataSource();
            setupSetQuestionViews(view);
            setupAnswerViews(view);
        }
        // Created empty here; QuestionsLoadTask fills it with the labels from buildQuestionList.
        adapter = new QuestionAdapter(context);

        loadQuestions();
        // Registering lets the host call handleBack, which pops this fragment off the back stack.
        if (context instanceof UnlockActivity) {
            ((UnlockActivity) context).setBackListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mode 1 relies on this instance in saveSecuritySettings; in mode 2 applyLockSettings also
        // assigns it.
        lockSettingsManager = LockSettingsManager.getInstance(context);
    }

    private void setupSetQuestionViews(View view) {
        questionTitle = (TextView) view.findViewById(R.id.txt_question_title);
        questionTitle.setText(getString(R.string.select_security_question_type));
        questionInput = (EditText) view.findViewById(R.id.edittext_question_input);
        questionInput.setOnClickListener(this);
        questionInput.setFilters(new InputFilter[]{lengthFilter});
        lockHint = (TextView) view.findViewById(R.id.txt_lock_hint);
        lockHint.setText(getString(R.string.set_security_question));

        questionSpinner = (SuperSpinner) view.findViewById(R.id.question_spinner);
        // Initial down arrow; onPopStateChange later switches between the up and down arrows.
        questionSpinner.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_menu_down, 0);
        questionSpinner.setOnPopItemClickListener(this);

        answerTitle = (TextView) view.findViewById(R.id.txt_answer_title);
        answerInput = (EditText) view.findViewById(R.id.edittext_answer);
        answerInput.setFilters(new InputFilter[]{lengthFilter});
        submitButton = (Button) view.findViewById(R.id.btn_submit_answer);
        submitButton.setOnClickListener(this);

        answerInput.requestFocus();
        PasswordHasher.showSoftInputDelayed((Activity) context, answerInput, 400);
    }

    /**
     * Runs after setupSetQuestionViews, so the spinner and inputs are already wired. It only swaps
     * the hint, reveals the stored question view and refocuses the answer field.
     */
    private void setupAnswerViews(View view) {
        questionTitle = (TextView) view.findViewById(R.id.txt_question_title);

        lockHint = (TextView) view.findViewById(R.id.txt_lock_hint);
        lockHint.setText(R.string.answer_question_title);

        showSavedQuestion(view);
        focusAnswerInput(view);
    }

    private void focusAnswerInput(View view) {
        answerInput = (EditText) view.findViewById(R.id.edittext_answer);
        answerInput.requestFocus();
        PasswordHasher.showSoftInputDelayed((Activity) context, answerInput, 400);
    }

    private void showSavedQuestion(View view) {
        savedQuestionView = (TextView) view.findViewById(R.id.txtview_seted_question);
        savedQuestionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleBack(FragmentManager fragmentManager) {
        fragmentManager.popBackStack();
    }

    /**
     * open data source async
     * <p>
     * also readLockSettings when open datasource is done.
     */
    private void openDataSource() {
        Log.d(TAG, "openDataSource");
        new OpenDataSourceTask().execute(new Void[0]);
    }

    private void loadQuestions() {
        new QuestionsLoadTask().execute();
    }

    /**
     * Labels for the spinner: each question's description in order, then the custom question entry
     * last. With three stored questions the list has four items, and position 3 is the custom
     * entry.
     */
    private ArrayList<String> buildQuestionList(ArrayList<SecurityQuestion> questions) {
        ArrayList<String> questionNames = new ArrayList<String>();
        for (SecurityQuestion item : questions) {
            questionNames.add(item.getDescription());
        }

        questionNames.add(getString(R.string.set_custom_question));
        return questionNames;
    }

    private class QuestionAdapter extends ArrayAdapter<String> {
        public QuestionAdapter(Context context) {
            super(context, R.layout.question_item_layout);
        }
    }

    /**
     * Reads the preset questions off the main thread, then posts SHOW_QUESTION_SPINNER so the
     * filled adapter is attached to the spinner.
     */
    private class QuestionsLoadTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            SecurityQuestionDao dao = new SecurityQuestionDao(context);
            dao.open();
            Log.d(TAG, "doInBackground: QuestionsLoadTask");
            questions = dao.getQuestions();
            adapter.addAll(buildQuestionList(questions));
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            handler.sendEmptyMessage(SHOW_QUESTION_SPINNER);
        }

    }

    /**
     * The stored settings are read on the main thread after the background step. If that throws,
     * the error is only logged and settings keeps the LockSettings.createEmpty() value.
     */
    private class OpenDataSourceTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadLockSettings((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyLockSettings((LockSettingsManager) result);
        }

        /**
         * Runs on the background thread and only fetches the manager instance.
         */
        protected LockSettingsManager loadLockSettings(Void... params) {
            return LockSettingsManager.getInstance(context);
        }

        protected void applyLockSettings(LockSettingsManager result) {
            super.onPostExecute(result);
            try {
                lockSettingsManager = result;
                lockSettingsManager.open();
                settings = lockSettingsManager.loadPassword();
                // Shows the stored question text; isAnswerCorrect later compares the user's choice
                // against this same stored text.
                savedQuestionView.setText(settings.getQuestionText());
            } catch (Exception e) {
                Log.e(TAG, "onPostExecute: ", e);
            }
        }
    }

    /**
     * Called from the handler after the questions are loaded, so the spinner receives an adapter
     * that already holds its labels.
     */
    private void showQuestionSpinner() {
        questionSpinner.setAdapter(adapter);
        questionSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the spinner as if it were tapped; onClick posts it with a delay after hiding the
     * keyboard.
     */
    private Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            questionSpinner.performClick();
        }
    };

    /**
     * Hides the keyboard using the answer field's window token, whichever view currently has
     * focus.
     */
    private void hideAnswerKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
    }

    /**
     * Uses whichever view has focus, and does nothing when no view has it.
     */
    private void hideCurrentKeyboard() {
        if (((Activity) context).getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Keeps the time of the last click in the view's tag. The first click has no Long tag and
     * returns false. Clicks at 5000 and 5600 ms give 600 < 1000, so the second returns true. Every
     * click overwrites the tag, so a third click at 7000 ms is compared with 5600 and gives 1400,
     * which returns false.
     */
    private boolean isDoubleClick(View v) {
        Long currentTime = System.currentTimeMillis();
        boolean ret = false;
        if (v.getTag() instanceof Long) {
            Long lastTime = (Long) v.getTag();
            ret = currentTime - lastTime < DOUBLE_CLICK_INTERVAL;
            v.setTag(currentTime);
        } else {
            v.setTag(currentTime);
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edittext_question_input:
                // A double tap on the custom question field hides the keyboard and opens the
                // spinner 300 ms later, so the user can pick a preset again.
                if (isDoubleClick(v)) {
                    hideCurrentKeyboard();
                    questionSpinner.postDelayed(clickRunnable, 300);
                }
                break;
            case R.id.btn_submit_answer:
                submitAnswer();
                break;
        }
    }

    @Override
    public void onPopItemClick(SuperSpinner superSpinner, int position, long id) {
        Log.d(TAG, "onPopItemClick,position=" + position);
        selectedPosition = position;
        if (isCustomQuestion(position)) {
            showCustomQuestionInput();
        } else {
            questionInput.setVisibility(View.INVISIBLE);
            selectedQuestion = questions.get(position);
        }
    }

    @Override
    public void onPopStateChange(int state) {
        Log.d("dddd", "OnPopStateChange,state=" + state);
        Drawable arr;
        if (state == 0) arr = getResources().getDrawable(R.drawable.ic_menu_up);
        else arr = getResources().getDrawable(R.drawable.ic_menu_down);
        int h = arr.getIntrinsicHeight();
        // setCompoundDrawables needs bounds already set, unlike the WithIntrinsicBounds call used
        // at setup.
        arr.setBounds(0, 0, arr.getIntrinsicWidth(), h);
        questionSpinner.setCompoundDrawables(null, null, arr, null);
        updateAnswerVisibility(state);
    }

    private void updateAnswerVisibility(int state) {
        answerTitle.setVisibility(state == 0 ? View.INVISIBLE : View.VISIBLE);
        answerInput.setVisibility(state == 0 ? View.INVISIBLE : View.VISIBLE);
        submitButton.setVisibility(state == 0 ? View.INVISIBLE : View.VISIBLE);

        if (state == 0) hideAnswerKeyboard();
    }

    /**
     * Matches by displayed label against the custom entry that buildQuestionList appends.
     */
    private boolean isCustomQuestion(int i) {
        return adapter.getItem(i).equals(getString(R.string.set_custom_question));
    }

    private void showCustomQuestionInput() {
        // Clears the spinner label so the typed question takes the place of the shown choice.
        questionSpinner.setText("");
        questionInput.setVisibility(View.VISIBLE);
        PasswordHasher.showSoftInputDelayed((Activity) context, questionInput, 500);
    }

    /**
     * Mode 1 rejects an empty answer, or an empty custom question while that field is visible. A
     * visible custom field means the question must be inserted first; otherwise the chosen preset
     * is saved straight away. Mode 2 checks the answer and, on success, moves to the unlock screen
     * for the configured lock mode.
     */
    private void submitAnswer() {
        Log.d(TAG, "submitAnswerClicked: mCurrState:" + state);
        switch (state) {
            case 1:
                if (isAnswerEmpty() || isQuestionInputEmpty()) {
                    showCannotSubmitToast();
                } else if (questionInput.isShown()) {
                    saveCustomQuestion();
                } else {
                    saveSecuritySettings();
                }
                break;
            case 2:
                if (isAnswerCorrect()) {
                    hideAnswerKeyboard();

                    // Lock mode 1 opens PatternFragment and any other value opens DigitalFragment.
                    // Both receive the entry mode plus retrieve_password.
                    int lockMode = LockModeManager.getInstance().getUnlockMode(context);
                    Fragment fragment;
                    if (lockMode == 1)
                        fragment = PatternFragment.newInstance();
                    else fragment = DigitalFragment.newInstance();

                    Bundle args = new Bundle();
                    args.putInt("enter_mode", enterMode);
                    args.putBoolean("retrieve_password", true);
                    fragment.setArguments(args);
                    ((UnlockActivity) context).showFragment(fragment, TAG);
                } else {
                    showToast(getString(R.string.answer_not_correct));
                }
                break;
        }
    }

    /**
     * Counts as empty only while the custom field is visible, so a preset choice never fails this
     * check.
     */
    private boolean isQuestionInputEmpty() {
        return questionInput.isShown() && (questionInput.getText().toString().isEmpty());
    }

    private boolean isAnswerEmpty() {
        return answerInput.getText().toString().isEmpty();
    }

    private void saveCustomQuestion() {
        //save custom question to db.
        //get the saved string through the row id from db.
        //save the question and answer result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String questionStr = questionInput.getText().toString();//question
                SecurityQuestion question = new SecurityQuestion(0L, questionStr);
                SecurityQuestionDao dao = new SecurityQuestionDao(context);
                dao.open();
                long rowId = dao.insertQuestion(question);
                // With a row id of -1 no message is sent, and the settings are not saved.
                if (rowId != -1) {
                    SecurityQuestion savedQuestion = dao.getQuestionById(rowId);
                    selectedQuestion = savedQuestion;
                    // The save goes through the handler rather than this worker thread, because
                    // saveSecuritySettings reads views and starts an activity.
                    handler.sendEmptyMessage(SAVE_SECURITY_SETTINGS);
                }
            }
        }).start();
    }

    /**
     * Takes the question from the spinner label, or from the typed field when the last (custom)
     * entry is selected. Both it and the answer must equal the stored values exactly. For example,
     * stored question Q with answer abc passes only for label Q and input abc, with case and
     * spacing matching.
     */
    private boolean isAnswerCorrect() {
        String answer = answerInput.getText().toString();
        question = adapter.getItem(selectedPosition);
        if (selectedPosition == adapter.getCount() - 1) {
            question = questionInput.getText().toString();
        }
        Log.d(TAG, "IsCorrectAnswerForSecurtyQuestion: mQuestion=" + question);
        Log.d(TAG, "IsCorrectAnswerForSecurtyQuestion: mQuestion=" + savedQuestionView.getText().toString());

        //checkout the answer.
        return (settings.getQuestionText().equals(question)) && (settings.getAnswer().equals(answer));
    }

    private void saveSecuritySettings() {
        // Falls back to the first preset when nothing was picked, and shows the cannot-submit
        // toast when there are no presets.
        if (selectedQuestion == null) {
            if (questions == null || questions.size() == 0) {
                showCannotSubmitToast();
                return;
            } else selectedQuestion = questions.get(0);
        }
        // The password from the arguments is stored with the question and the answer.
        settings.setPassword(password);
        settings.setQuestionId(selectedQuestion.getId());
        settings.setQuestionText(selectedQuestion.getDescription());
        settings.setAnswer(answerInput.getText().toString());

        // Uses the manager assigned in onResume, then leaves this screen.
        lockSettingsManager.insertRecord(settings);
        launchMainActivity();
    }

    public void launchMainActivity() {
        Log.d(TAG, "activity launchMainActivity");
        // After starting HomeActivity, finishes the host activity and then calls
        // ActivityCollector.finishLockActivities.
        Intent intent = new Intent(context, HomeActivity.class);
        startActivity(intent);
        ((Activity) context).finish();
        ActivityCollector.finishLockActivities();
    }

    /**
     * handle the cannot submit state.
     */
    private void showCannotSubmitToast() {
        Toast.makeText(context, R.string.cannot_submit_question, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reuses one Toast, so repeated wrong answers replace its text rather than queueing new
     * toasts.
     */
    private void showToast(String text) {
        if (toast == null) toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        else toast.setText(text);
        toast.show();
    }

    /**
     * Receives SHOW_QUESTION_SPINNER from QuestionsLoadTask and SAVE_SECURITY_SETTINGS from the
     * custom question thread. Built with the no-argument constructor, it handles messages on the
     * looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.w(TAG, "handleMessage: msg.what:" + msg.what);
            switch (msg.what) {
                case SHOW_QUESTION_SPINNER:
                    showQuestionSpinner();
                    break;
                case SAVE_SECURITY_SETTINGS:
                    saveSecuritySettings();
                    break;
            }
        }
    };

}
