/*
 * Runs a survey loop as a chain of screens. On creation it loads the question and config text
 * (from shared preferences, or from the files on disk when nothing is cached), parses the
 * questions into a QuestionBank, picks a starting state, and launches that state's screen for a
 * result. Each returning screen comes back through onActivityResult, which saves the answer to
 * answerBank, advances currentQuestion with setNextQuestion, and applies pending config and
 * question updates between respondents before showNextQuestion launches the next screen. The
 * fields questionBank, currentQuestion, languageSelected and respondentID carry the loop's state
 * across these calls, and the public static answer strings are filled by the free text, SMS and
 * form screens before they return.
 */
package com.dalrinex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalrinex.questions.AnswerBank;
import com.dalrinex.questions.QuestionBank;
import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.DataParser;
import com.dalrinex.util.Language;
import com.dalrinex.util.WriteToFile;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Dispatcher extends AbstractDispatcher {
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell which screen
     * returned. SMILEY_THREE below uses 0.
     */
    private static final int REGULAR = 1;
    private static final int FOREWORD = 2;
    private static final int AFTERWORD = 3;
    private static final int THUMB = 4;
    private static final int YESNO = 5;
    private static final int FREETEXT = 6;
    private static final int COLOR = 7;
    private static final int NPS = 8;
    private static final int SMS = 9;
    private static final int SMILEY_FOUR = 10;
    /**
     * Negative result codes a screen can return instead of an answer index: IGNORE_ANSWER skips
     * saving, FREETEXT_ANSWER saves FREETEXT_ANSWER_STRING, and SEND_SMS from a foreword switches
     * to the SMS screen.
     */
    public static final int IGNORE_ANSWER = -2;
    public static final int FREETEXT_ANSWER = -1;
    public static final int SEND_SMS = -4;
    /**
     * These two serve both as request codes and as result codes; saveAnswer treats a result equal
     * to either as a multiple-choice or form submission, and setNextQuestion handles them like the
     * negative codes.
     */
    public static final int MULTIPLE_QUESTION = 5000;
    public static final int FORM = 5001;
    public static final String AREFINDEBUGLOG = "ALEX DEBUG LOG";
    /**
     * Buffers the form, free text and SMS screens write before returning; saveAnswer resets the
     * free text and SMS ones to empty after storing them.
     */
    public static String FORM_ANSWER_STRING = "";
    public static String FREETEXT_ANSWER_STRING = "";
    public static String SMS_ANSWER_STRING = "";
    static String asyncResponse;
    String deviceID;
    private static final int SMILEY_THREE = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    BroadcastReceiver batteryLevelReceiver;
    public static final int DONOTHING = -3;
    private QuestionBank questionBank;
    private String respondentID;
    WriteToFile writeToFile = new WriteToFile();
    private String configString = null;
    private String questionsString = null;
    Intent intent;
    /**
     * Index into questionBank of the question being shown; after setNextQuestion, a value of 0
     * tells onActivityResult that the run has ended.
     */
    private int currentQuestion = 0;
    /**
     * Position of the chosen language in the survey's language collection, delivered back by the
     * language foreword screen; it starts at 9876, setStartSurvey restores that value, and a
     * restart from the question or afterword path sets it to 5000.
     */
    int languageSelected = 9876;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_page);

        // Create the BroadcastReceiver that will receive battery status changes.
        batteryLevelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stores the plug state and charge level; -1 marks an extra that was not present.
                batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                batteryIndicator = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            }
        };
        // Register the BroadcastReceiver to receive battery status changes.
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current status as
        // soon as it is registered.
        registerReceiver(batteryLevelReceiver, batteryLevelFilter);

        adjustDisplayBrightness();

        // Full screen, keep the screen on and show over the lock screen
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clearing FORCE_NOT_FULLSCREEN lets the FULLSCREEN flag added above take effect.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // ctx must be set before the file reads below, which resolve their file names through it.
        ctx = this;
        answerBank = new AnswerBank(this);
        customerConfig = new CustomerConfig(this);
        sharedPref = getSharedPreferences(getString(R.string.TOUCHPOINT), Context.MODE_PRIVATE);
        // An empty default means no question text has been cached yet.
        questionsString = sharedPref.getString(getString(R.string.questions_string), "");

        // With no cached text, the questions and config are rebuilt from the files, the config is
        // parsed, and the question text is cached so later starts skip this block.
        if (questionsString == null || questionsString.contentEquals("")) {
            questionsString = writeToFile.readFile(ctx.getString(R.string.questionFilename));

            configString = writeToFile.readFile(ctx.getString(R.string.configFilename));

            DataParser.configParserWebToApp(configString, ctx);

            // Any stored question text and pending question update are dropped before the text
            // just read from file is stored.
            sharedPref.edit().remove(getString(R.string.questions_string)).apply();
            // delete questiondatas updateString
            sharedPref.edit().remove(getString(R.string.questions_update_string)).apply();

            sharedPref.edit().putString(getString(R.string.questions_string), questionsString)
                    .apply();
            // init runs again once the config from file has been parsed.
            customerConfig.init(this);

        }
        // Safe update question data and customerconfig questions.
        try {
            // The empty bank is replaced at once by the parser's result.
            questionBank = new QuestionBank();
            questionBank = DataParser.questionParserWebToApp(questionsString, ctx);

            // The foreword and afterword flags come from the config, and they must be in the bank
            // before the starting state is chosen below.
            questionBank.setShowAfterword(customerConfig.showAfterword());
            questionBank.setShowForeword(customerConfig.showForeword());

            //Create Respondent ID
            setRespondentID();

            // check if survey is multilanguage if true set state MultiLanguageForeword
            if (questionBank.isSurveyMultiLanguage()) {
                questionBank.setState(QuestionBank.QuestionsState.LANGUAGE_FOREWORD);

            }
            // If not multilanguage and Foreword true set state Foreword
            else if (questionBank.isShowForeword()) {
                questionBank.setState(QuestionBank.QuestionsState.FOREWORD);

            }

            // if not multilanguage/Foreword set state Question
            else {
                // With no language choice and no foreword, the first screen is the question at
                // index 0.
                questionBank.setState(QuestionBank.QuestionsState.QUESTION);
            }

            // Start background job
            initBackgroundjob();

            // Show the screen for the current question state.
            showNextQuestion(questionBank);


        } catch (Exception exception) {

            // Any failure while parsing or launching the first screen ends here: the error is
            // logged with the question text, every cached question and config string and both
            // files are removed, and control passes to GetConfigAndQuestion.
            writeToFile.log(this.getString(R.string.log_error_message_retrive_questions),
                    questionsString, exception.toString(), ctx);
            sharedPref.edit().remove(getString(R.string.questions_string)).apply();
            // delete questiondatas updateString
            sharedPref.edit().remove(getString(R.string.questions_update_string)).apply();
            // delete configdatas
            sharedPref.edit().remove(getString(R.string.config_string)).apply();
            // delete configdatas updateString
            sharedPref.edit().remove(getString(R.string.config_update_string)).apply();

            new WriteToFile(ctx.getString(R.string.questionFilename)).deleteFile();
            new WriteToFile(ctx.getString(R.string.configFilename)).deleteFile();

            Toast toast = Toast.makeText(this,
                    getString(R.string.toast_error_message_wrong_content_question),
                    Toast.LENGTH_LONG);
            toast.show();

            finish();
            Intent intent = new Intent(ctx, GetConfigAndQuestion.class);
            startActivity(intent);

        }

    }

    /**
     * Maps the bank's state to a screen class and launches it with the matching request code; in
     * the QUESTION state the type string of currentQuestion selects the screen. A type string not
     * listed below launches no screen.
     */
    private void showNextQuestion(QuestionBank questionBank) {

        //check what state is and start activity. Always specifying what question intent will determine from
        // and second parameter state returned.
        if (questionBank.getState() == QuestionBank.QuestionsState.LANGUAGE_FOREWORD) {
            intent = new Intent(this, ForewordMultiLanguage.class);
            intent = putExtra(intent);
            startActivityForResult(intent, FOREWORD);

        } else if (questionBank.getState() == QuestionBank.QuestionsState.FOREWORD) {
            // Unlike the other screens, the plain foreword is started without the extras from
            // putExtra.
            Intent intent = new Intent(this, Foreword.class);
            startActivityForResult(intent, FOREWORD);

        } else if (questionBank.getState() == QuestionBank.QuestionsState.AFTERWORD) {
            intent = new Intent(this, Afterword.class);
            intent = putExtra(intent);
            startActivityForResult(intent, AFTERWORD);

        } else if (questionBank.getState() == QuestionBank.QuestionsState.SMS) {
            intent = new Intent(this, SurveySendSms.class);
            intent = putExtra(intent);
            startActivityForResult(intent, SMS);

        } else {
            // Types are compared case-insensitively, and freetext and freetextm share one screen.
            String question = questionBank.getQuestionType(currentQuestion);
            // Regular
            if (question.equalsIgnoreCase("text")) {
                intent = new Intent(this, SurveyRegular.class);
                intent = putExtra(intent);
                startActivityForResult(intent, REGULAR);
                // Multiple
            } else if (question.equalsIgnoreCase("multiple")) {
                intent = new Intent(this, SurveyMultiple.class);
                intent = putExtra(intent);
                startActivityForResult(intent, MULTIPLE_QUESTION);
                // Thumbs
            } else if (question.equalsIgnoreCase("thumb")) {
                intent = new Intent(this, SurveyThumb.class);
                intent = putExtra(intent);
                startActivityForResult(intent, THUMB);
                // YesNo
            } else if (question.equalsIgnoreCase("yesno")) {
                intent = new Intent(this, SurveyYesNo.class);
                intent = putExtra(intent);
                startActivityForResult(intent, YESNO);
                // FreeText
            } else if (question.equalsIgnoreCase("freetext")
                    || question.equalsIgnoreCase("freetextm")) {
                intent = new Intent(this, SurveyFreeText.class);
                intent = putExtra(intent);
                startActivityForResult(intent, FREETEXT);
                // Smiley
            } else if (question.equalsIgnoreCase("smiley")) {
                intent = new Intent(this, SurveySmiley.class);
                intent = putExtra(intent);
                // The three-face smiley screen uses request code 0 (SMILEY_THREE).
                startActivityForResult(intent, SMILEY_THREE);
                // Smiley four
            }else if (question.equalsIgnoreCase("smileyfour")) {
                intent = new Intent(this, SurveySmileyFour.class);
                intent = putExtra(intent);
                startActivityForResult(intent, SMILEY_FOUR);
            }
            // ColorText
            else if (question.equalsIgnoreCase("colortext")) {
                intent = new Intent(this, SurveyColorText.class);
                intent = putExtra(intent);
                startActivityForResult(intent, COLOR);
                // Net Promoter Score
            } else if (question.equalsIgnoreCase("nps")) {
                intent = new Intent(this, SurveyNPS.class);
                intent = putExtra(intent);
                startActivityForResult(intent, NPS);

            } else if (question.equalsIgnoreCase("form")) {
                intent = new Intent(this, SurveyForm.class);
                intent = putExtra(intent);
                startActivityForResult(intent, FORM);
            }

        }

    }


    /**
     * Adds the question index, the question text held by customerConfig, the timer settings and
     * languageSelected to the intent, then returns the same intent so each caller can assign it in
     * one line.
     */
    private Intent putExtra(Intent intent) {
        intent.putExtra(getString(R.string.intent_current_question), currentQuestion);
        intent.putExtra(getString(R.string.questions_string), customerConfig.getQuestionString());
        intent.putExtra(getString(R.string.config_timer_reset), customerConfig.isTimerReset());
        intent.putExtra(getString(R.string.config_timer_sec), customerConfig.getTimerSec());
        intent.putExtra(getString(R.string.intent_language_selected),languageSelected);
        return intent;
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver that onCreate registered.
        unregisterReceiver(batteryLevelReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        System.out.println("Test");
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Every launched screen returns here. After reading any language choice and refreshing the
     * config flags, the method branches on the request code: a foreword leads to SMS or to the
     * questions, SMS saves and then goes to the afterword or restarts, question screens save and
     * advance, and the afterword starts a new respondent. Each of these branches ends by launching
     * the next screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // result code 10000: nothing to update
        if (resultCode == 10000) {
            // Returning here leaves state and currentQuestion unchanged and launches no screen
            // from this call.
            return;
        }

        if (intent != null && intent.getExtras().containsKey(getString(R.string.intent_language_selected))) {

            // Only a result that carries the language key changes languageSelected.
            languageSelected = intent.getIntExtra(getString(R.string.intent_language_selected),5000);

            }
        adjustDisplayBrightness();
        // The config is re-read on every result so that the flags copied into the bank below
        // follow the latest settings.
        customerConfig.init(ctx);

        questionBank.setShowForeword(customerConfig.showForeword());
        questionBank.setShowAfterword(customerConfig.showAfterword());


        // DISPATCHER - get feedback from case and display
        // next which could be reg, thumb, mult, sms etc

        if (requestCode == FOREWORD) {


            // A foreword can return SEND_SMS to go to the SMS screen instead of the questions.
            if (resultCode == SEND_SMS){

                questionBank.setState(QuestionBank.QuestionsState.SMS);
                updateConfig();
                showNextQuestion(questionBank);

            }
            else {
                // Single-language surveys apply pending question updates here. Multi-language
                // surveys instead move currentQuestion to the first question of the chosen
                // language. For example, if the language collection has two entries and
                // languageSelected is 1, the scan stops at the first question whose language is
                // the second entry.
                questionBank.setState(QuestionBank.QuestionsState.QUESTION);
                updateConfig();
                if(!questionBank.isSurveyMultiLanguage())
                updateQuestions();
                if (questionBank.isSurveyMultiLanguage())
                setNextQuestionMultiLanguage();

                showNextQuestion(questionBank);
            }

        }
        // Get result from Send SMS
        if (requestCode == SMS){

                // 9999 abandons the run. Otherwise the SMS text is stored under the question ID
                // "SMS", and the survey goes to the afterword if one is enabled, or restarts.
                if(resultCode == 9999){
                 setStartSurvey();

                }else {

                    saveAnswer(SEND_SMS);

                    if (questionBank.isShowAfterword() )
                        questionBank.setState(QuestionBank.QuestionsState.AFTERWORD);
                    else
                        setStartSurvey();

                }

                // setStartSurvey only sets state, so this call is what launches the next screen on
                // both branches.
                showNextQuestion(questionBank);
        }
        // Get Answer Regular Answer
        if (requestCode == REGULAR || requestCode == THUMB || requestCode == YESNO
                || requestCode == FREETEXT || requestCode == MULTIPLE_QUESTION || requestCode == COLOR
                || requestCode == FORM || requestCode == SMILEY_FOUR || requestCode == NPS || requestCode == SMILEY_THREE) {

            // result code 9999: start the survey over
            if(resultCode == 9999){

                setStartSurvey();

            }
            else {

                // We add a new answer in answer bank but if ignore answer button( again again in a question) is pressed we set answer
                // to Don't record/ foo answer.
                if (resultCode != IGNORE_ANSWER) {

                    // Every result except IGNORE_ANSWER is saved, and it is stored against
                    // currentQuestion before it advances.
                    saveAnswer(resultCode);
                }

            // The advance must come after saving, because saveAnswer uses currentQuestion to find
            // the question and answer IDs; the result code is passed on for matching sequel
            // questions.
            setNextQuestion(resultCode);

                // if end of survey, show last question (afterword) or start all over
                if (currentQuestion == 0 && questionBank.isShowAfterword())
                    questionBank.setState(QuestionBank.QuestionsState.AFTERWORD);
                else if (currentQuestion == 0){
                    // currentQuestion is back at 0 with no afterword, so a new respondent starts
                    // at once: a new ID, pending config then question updates, and the same
                    // start-state choice as in onCreate.
                    setRespondentID();
                    updateConfig();
                    updateQuestions();

                    if (questionBank.isSurveyMultiLanguage()) {
                        questionBank.setState(QuestionBank.QuestionsState.LANGUAGE_FOREWORD);
                        languageSelected = 5000;

                }
                else if (questionBank.isShowForeword())
                    questionBank.setState(QuestionBank.QuestionsState.FOREWORD);
                    else
                        questionBank.setState(QuestionBank.QuestionsState.QUESTION);
            }

            }
            // This also runs after 9999, because setStartSurvey has already chosen the start
            // state.
            showNextQuestion(questionBank);

        }
// get result from Afterword, update customerconfig and start survey
        if (requestCode == AFTERWORD) {

                // After the afterword a new respondent begins: a fresh ID, then pending updates,
                // then the start state.
                setRespondentID();
                updateConfig();
                updateQuestions();

            if (questionBank.isSurveyMultiLanguage()) {
                questionBank.setState(QuestionBank.QuestionsState.LANGUAGE_FOREWORD);
                languageSelected = 5000;
            }
            else if (questionBank.isShowForeword())
                questionBank.setState(QuestionBank.QuestionsState.FOREWORD);
            else
                questionBank.setState(QuestionBank.QuestionsState.QUESTION);
        showNextQuestion(questionBank);
        }
    }

    /**
     * Resets to a fresh respondent: index 0, the initial language value, a new ID, and then config
     * before questions, so a rebuilt bank takes its flags from the updated config. It only sets
     * state; callers launch the screen with showNextQuestion.
     */
    private void setStartSurvey() {
        currentQuestion = 0;
        languageSelected = 9876;
        setRespondentID();
        updateConfig();
        updateQuestions();

        if (questionBank.isSurveyMultiLanguage()) {
            questionBank.setState(QuestionBank.QuestionsState.LANGUAGE_FOREWORD);
        } else if (questionBank.isShowForeword()) {
            questionBank.setState(QuestionBank.QuestionsState.FOREWORD);
        } else {
            questionBank.setState(QuestionBank.QuestionsState.QUESTION);
        }

    }

    /**
     * Takes the entry at position languageSelected in the bank's language collection (in toArray
     * order) and moves currentQuestion to the first question in that language. If no question
     * matches, currentQuestion keeps its value.
     */
    private void setNextQuestionMultiLanguage() {

        String language = questionBank.getLanguagesInSurvey().toArray()[languageSelected].toString();

        for (int i = 0; i < questionBank.getQuestionsQuantity(); i++) {
            if (language.equalsIgnoreCase(questionBank.getQuestionLanguage(i).toString())){
                currentQuestion = i;
                break;}

        }
    }


    /**
     * Moves currentQuestion to the next question to show, or to 0 when the run is over, then skips
     * sequel questions whose header answer does not match the answer given.
     */
    private void setNextQuestion(int questionIndex) {


        //if last question, start from beginning again


        if (questionBank.isSurveyMultiLanguage()) {

            // Each language is taken to own a contiguous block of questionsPerLanguage entries.
            // Example: 12 questions and 3 languages give 4 per language; with languageSelected 1
            // the block's last index is 1*4+4-1 = 7, so from 7 the index wraps to 0, and otherwise
            // it steps by one.
            int questionsPerLanguage = (questionBank.getQuestionsQuantity() / questionBank.getNumberOfLanguagesInSurvey());

            if(currentQuestion == languageSelected * questionsPerLanguage + questionsPerLanguage - 1)
                currentQuestion = 0;

            else
                currentQuestion++;

        }

        else{
            // In a single-language survey the index steps by one; stepping past the last question
            // is caught by the check below.
            if (currentQuestion >= questionBank.getQuestionsQuantity()) {
                currentQuestion = 0;
        }

            else{
            currentQuestion++;}
        }

        // Only handle 'sequel' questons if
        // "current question" is not pointing to afterword or foreword
        if (currentQuestion != 0) {
            // Example: with 5 questions, answering index 4 steps to 5, and this check resets it to
            // 0, which marks the end of the run.
            if (currentQuestion >= questionBank.getQuestionsQuantity()) {
                currentQuestion = 0;

            }

            // iAdjust is the distance back to the question just answered: it is 1 at the first
            // sequel and grows by one for each sequel skipped. The loop stops as soon as
            // currentQuestion points at a question that is not a sequel, and that question is
            // shown next.
            int iAdjust = 1;
            // If question has sequel question
            // loop to find last question according to answer
            while (questionBank.isSequelQuesion(currentQuestion)) {


                // If answer != -1(free text), (-3) = Go to next question anyway.
                // If answer = -1 we should continue index plus one step each iteration.
                // we are up against something with a predefined answer
                // we don't want to end up with an out of bounds exception.
                if (questionIndex >= 0 && questionIndex != MULTIPLE_QUESTION && questionIndex != FORM) {


                    // The received answer index is resolved on the answered question, and a sequel
                    // is kept only if its header answer ID equals that ID. Example: after
                    // answering question 3, candidate 4 is compared with question 3's answer; on a
                    // mismatch the index moves to 5, which is compared with question 3 again
                    // because iAdjust is now 2.
                    String answerID = questionBank.getAnswerID(currentQuestion - iAdjust,
                            questionIndex);
                    iAdjust++;

                    // On a match, currentQuestion stays on this sequel and it is shown next.
                    if (questionBank.getHeaderAnswerID(currentQuestion).contentEquals(answerID)) {

                        if (currentQuestion >= questionBank.getQuestionsQuantity()) {
                            currentQuestion = 0;
                        }
                        return;
                    } else {
                        currentQuestion++;
                        // Leaving either the whole bank or the selected language's block ends the
                        // run. Example: with 4 questions per language and languageSelected 0, any
                        // index above 3 wraps to 0.
                        if (currentQuestion >= questionBank.getQuestionsQuantity() || currentQuestion > (languageSelected * questionBank.getQuestionsQuantityByLanguage()) + questionBank.getQuestionsQuantityByLanguage() - 1){
                            currentQuestion = 0;
                            return;
                    }}

                } else {

                    // Negative result codes (free text, ignore, do nothing) and the multiple and
                    // form codes have no single answer ID to match. Every sequel in the run is
                    // skipped one step at a time.
                    currentQuestion++;
                    // Still a lousy crash preventer. Needs to be cross-checked for multi-language same as above
                    if (currentQuestion >= questionBank.getQuestionsQuantity()) {

                        currentQuestion = 0;
                        return;
                    }

                }
            }

        }

    }

    /**
     * Builds respondentID from the stored device ID plus the current time. The pattern yy MM dd HH
     * mm ss with its whitespace removed appends twelve digits, two for each field.
     */
    private void setRespondentID() {
        deviceID = sharedPref.getString(getString
                (R.string.deviceID), "errorRetrievingID");
        // The default string marks a missing preference, in which case the device ID is read from
        // its file.
        if (deviceID.equalsIgnoreCase("errorRetrievingID")){
            deviceID = writeToFile.readFile(ctx.getString(R.string.deviceIDFilename));
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yy MM dd HH mm ss");
        Date date = new Date();
        String respondentIDTemp = sdf.format(date);
        respondentID = deviceID + respondentIDTemp.replaceAll("\\s+", "");

    }

    /**
     * Applies a pending question update held by customerConfig. If the update differs from the
     * current text, it is written to the question file, made current, logged and reparsed into a
     * new bank that gets the config's flags, and then the pending value is cleared. If it equals
     * the current text it is simply cleared. State is not set here, so callers set it afterwards.
     */
    private void updateQuestions() {
        // Check if QuestionUpdate is nul or Questions have changed when value is set yes and then run
        // QuestionBank (sub database) that have been compared with Questions and then record
        //  id's and text in the Questionbank (sub database)
        String questionStringUpdate = customerConfig.getQuestionStringUpdate();
        // if customerconfig (web site touchpoint) have newer questions than in questionbanks
        if (questionStringUpdate == null || !questionStringUpdate.contentEquals(customerConfig.getQuestionString())) {

            // If not new questions (no questionUpdate) nothing happens

            if (questionStringUpdate != null) {

                // if thereis somethings in questionUpdate write to textfile
                writeToFile.saveStringOnFile(questionStringUpdate, ctx.getString(R.string.questionFilename));

                customerConfig.setQuestionString(questionStringUpdate);

                writeToFile.log("Nya fr\u00e5gor", questionStringUpdate, "Not an error", ctx);

                // Refresh
                questionBank = new QuestionBank();
                // Parsing reads customerConfig's question text after setQuestionString, so it uses
                // the new text.
                questionBank = DataParser.questionParserWebToApp(customerConfig.getQuestionString(), ctx);
                customerConfig.setQuestionStringUpdate(null);

                questionBank.setShowForeword(customerConfig.showForeword());
                questionBank.setShowAfterword(customerConfig.showAfterword());


            }
        } else {
            customerConfig.setQuestionStringUpdate(null);

        }
    }

    /**
     * Applies a pending config update in the same way: a differing update is written to the config
     * file, logged and parsed, the pending value is cleared, and customerConfig is initialised
     * again. An update equal to the current config is only cleared.
     */
    private void updateConfig() {
        // Check if ConfigUpdate is nul or Config have changed when value is set yes and then run
        // QuestionBank Refresh (sub database)

        String configStringUpdate = customerConfig.getConfigStringUpdate();
        // if customerconfig (web site touchpoint) have newer config than in questionbanks
        if (configStringUpdate == null || !configStringUpdate.contentEquals(customerConfig.getConfigString())) {

            // If no new config (no ConfigUpdate) nothing happens

            if (configStringUpdate != null) {

                // if thereis somethings in ConfigUpdate write to textfile
                writeToFile.saveStringOnFile(configStringUpdate,ctx.getString(R.string.configFilename));
                writeToFile.log("Ny konfig", configStringUpdate, "Not an error", ctx);
                DataParser.configParserWebToApp(configStringUpdate, ctx);

                // The pending value is cleared before init runs again on the config that was just
                // parsed.
                customerConfig.setConfigStringUpdate(null);
                customerConfig.init(ctx);

            }
        } else {
            customerConfig.setConfigStringUpdate(null);

        }

    }



    /**
     * Stores one or more answer rows in answerBank for currentQuestion, tagged with deviceID,
     * respondentID, a timestamp and the question's language, so it must run before currentQuestion
     * advances. Timestamps use yyyy-MM-dd HH:mm:ss with whitespace stripped, so the date and the
     * time run together.
     */
    protected void saveAnswer(int resultCode) {

        Language language = questionBank.getQuestionLanguage(currentQuestion);

        // Free text is stored with an "@@@" prefix, and the buffer is emptied afterwards so it is
        // not reused for the next answer.
        if (resultCode == FREETEXT_ANSWER) {
             answerBank.addAnswer(deviceID, questionBank.getQuestionID(currentQuestion),
                    ("@@@" + FREETEXT_ANSWER_STRING), respondentID,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).replaceAll
                            ("\\s+", ""),language);
        FREETEXT_ANSWER_STRING = "";
        } else if (resultCode == SEND_SMS) {
            // The SMS text is stored under the literal question ID "SMS" rather than a question
            // from the bank.
            answerBank.addAnswer(deviceID, "SMS", ("@@@" + SMS_ANSWER_STRING),
                    respondentID, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                    .replaceAll("\\s+", ""),language);
            SMS_ANSWER_STRING = "";
        } else if (resultCode == MULTIPLE_QUESTION) {

            // One row is stored per entry in SurveyMultiple.answers, each resolved to an answer
            // ID, and each timestamp is offset by i seconds. Example: three selected options get
            // times t, t+1s and t+2s.
            for (int i = 0; i < SurveyMultiple.answers.length; i++) {
                answerBank.addAnswer(deviceID,
                        questionBank.getQuestionID(currentQuestion),
                        questionBank.getAnswerID(
                                currentQuestion,
                                SurveyMultiple.answers[i]),
                        respondentID,
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .format(new Date(System.currentTimeMillis()+(1000*i))).replaceAll("\\s+", ""),language
                );

            }
        } else if (resultCode == FORM) {

            answerBank.addAnswer(deviceID,
                    questionBank.getQuestionID(currentQuestion),
                    FORM_ANSWER_STRING,
                    respondentID,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date())
                            .replaceAll("\\s+", ""),language);

        } else {
            // Any other code, including 0, is treated as an index into the answers of
            // currentQuestion.
            answerBank.addAnswer(deviceID,
                    questionBank.getQuestionID(currentQuestion),
                    questionBank.getAnswerID(
                            currentQuestion,
                            resultCode),
                    respondentID,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date())
                            .replaceAll("\\s+", ""),language);

        }

    }

}
