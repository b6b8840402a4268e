/*
 * Plain data holder for one recorded answer, keeping the respondent, unit, question and answer
 * identifiers, a timestamp and a further ID as strings, set and read through paired accessors with
 * no checks or conversion.
 */
package com.dalrinex.questions;

public class Answer {
    
    private String answerID;
    private String respondentID;
    private String unitID;
    private String questionID;
    /**
     * Kept as a plain string with no format enforced here, unlike AnswerBank, which slices its
     * timestamps by character position.
     */
    private String timeStamp;
    private String uniqID;
    
    public String getAnswerID() {
        return answerID;
    }
    
    public void setAnswerID(String answerID) {
        this.answerID = answerID;
    }
    
    public String getUnitID() {
        return unitID;
    }
    
    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }
    
    public String getTimeStamp() {
        return timeStamp;
    }
    
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
    
    public String getRespondentID() {
        return respondentID;
    }
    
    public void setRespondentID(String respondentID) {
        this.respondentID = respondentID;
    }
    
    public String getQuestionID() {
        return questionID;
    }
    
    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }
    
    public String getUniqID() {
        return uniqID;
    }
    
    public void setUniqID(String uniqID) {
        this.uniqID = uniqID;
    }

}
