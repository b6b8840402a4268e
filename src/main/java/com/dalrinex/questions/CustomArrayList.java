/*
 * Holds a question's answer alternatives as two parallel lists of IDs and texts, filled together
 * by addAnswer so index i matches in both; nothing in this class adds to the colours list.
 */
package com.dalrinex.questions;

import java.util.ArrayList;

public class CustomArrayList {

    ArrayList<String> answers = new ArrayList<String>();
    ArrayList<String> answerID = new ArrayList<String>();
    ArrayList<String> colors = new ArrayList<String>();

    public void addAnswer(String id, String s) {
        answerID.add(id);
        answers.add(s);
    }

    public ArrayList<String> getAnswerAlternative() {
        return answers;
    }

    public String getAnswerID(int i) {
        return answerID.get(i);
    }

    public ArrayList<String> getButtonColors() {
        return colors;
    }

    /**
     * Get the quantity of saved answer IDs
     */
    public Integer getAnswerQuantity() {
        return answerID.size();
    }
}
