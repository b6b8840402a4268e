/*
 * Queues survey answers as web-service request strings, each keyed by a readable date, time,
 * question and respondent label, in insertion order. addAnswer builds each entry from string
 * resources. getAnswerString flattens the queue into key#value| text and addAnswerString parses
 * that text back in, so the two form a save and restore pair. deleteAnswers and deleteAllEntries
 * prune the queue once its entries are handled.
 */
package com.dalrinex.questions;

import android.app.Application;
import android.content.Context;

import com.dalrinex.activities.R;
import com.dalrinex.util.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class AnswerBank extends Application {
    
    /**
     * LinkedHashMap keeps insertion order, so entries come out in the order they were added;
     * putting an existing key replaces its request string.
     */
    private LinkedHashMap<String, String> answersToWS = new LinkedHashMap<String, String>();

    private String answerString;

    private Context context;

    public AnswerBank(Context c){
        context = c;
    }    
    
    public void addAnswer(String unitID, String questionID, String answerID, String respID, 
            String timestamp, Language lang) {
        answerString = "";
        // Starts from the save-reply address resource, then appends name=value pieces joined by &;
        // the language piece is added only for a language other than STD.
        answerString = context.getString(R.string.webservice_address_save_reply_new);
        answerString += context.getString(R.string.answerStringUnitID) + unitID + "&";
        answerString += context.getString(R.string.answerStringQuestID) + questionID + "&";
        answerString += context.getString(R.string.answerStringReplyID) + answerID + "&";
        answerString += context.getString(R.string.answerStringRespID) + respID + "&";
        answerString += context.getString(R.string.answerStringTimestamp) + timestamp;
        if(lang != Language.STD) {
            answerString += "&" + context.getString(R.string.answerStringLanguage) + lang;
        }
        // The timestamp needs at least 18 characters or substring throws: characters 0-9 form the
        // date and 10-17 the time. Two answers with the same timestamp, question and respondent
        // share one key, so the later one overwrites the earlier.
        String mapKeyAnswer = "Date:" + timestamp.substring(0, 10) + "_" + "Time:" 
                + timestamp.substring(10, 18) + "_" + "QuestionID:" + questionID + "_" +
                "RespondentID:" + respID + "_Answer:";
        answersToWS.put(mapKeyAnswer, answerString);
    }
    
    public boolean isEmpty(){
        return answersToWS.isEmpty();
    }
    
    public LinkedHashMap<String, String> getAnswers() {
        return answersToWS;
    }
    
    public void deleteAnswers(ArrayList<String> answersSavedInMap) {
        for (String answerIndex : answersSavedInMap) {
            answersToWS.remove(answerIndex);
        }
    }
    
    public void deleteAllEntries(){
    	answersToWS.clear();
    }
    
    /**
     * Get all stored answers as one string, entries as key#value separated by |
     */
    public String getAnswerString() {
        String result = "";
        for (String answerIndex : answersToWS.keySet()) {
            result += answerIndex + "#" + answersToWS.get(answerIndex) + "|";
        }
        return result;
    }
    /**
     * add an @answerPayload to the list of answers
     * @param answerPayload
     */
    public void addAnswerString(String answerPayload) {
        if (answerPayload != null) {
            ArrayList<String> prePayload = new ArrayList<String>();
            // Parsing relies on keys and values holding no | or #, since those are the separators
            // getAnswerString writes.
            Collections.addAll(prePayload, answerPayload.split(("\\|")));
            for (String preAddPayload : prePayload) {
                ArrayList<String> addPayload = new ArrayList<String>();
                Collections.addAll(addPayload, preAddPayload.split(("\\#")));
                // skip entries without a key#value pair, e.g. an empty payload
                if (addPayload.size() < 2) {
                    continue;
                }
                String key = addPayload.get(0);
                String value = addPayload.get(1);
                answersToWS.put(key, value);
            }
        }
    }
}
