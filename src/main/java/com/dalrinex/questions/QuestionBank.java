/*
 * Holds a survey's questions in a list and answers index-based lookups by delegating to the
 * Question at that position. It also keeps survey-wide settings: display state, foreword and
 * afterword flags, the language set and counts. Indexes follow the current list order, so after
 * randomQuestions shuffles the list, the same index names a different question. getRespondentID
 * formats a counter as a four-digit string.
 */
package com.dalrinex.questions;

import com.dalrinex.util.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class QuestionBank {
	
	/**
	 * Stages of the survey screen flow; state stays null until setState is called.
	 */
	public enum QuestionsState {
		FOREWORD,
		LANGUAGE_FOREWORD,
		QUESTION,
		SMS,
		AFTERWORD,
	}
	private QuestionsState state;
	private boolean showForeword =  false;
	private boolean showAfterword = false;
	private List<Question> listOfQuestions = new ArrayList<>();
	private String question;
	
	/**
	 * Defaults to one language; the multi-language settings are stored apart from the question
	 * list, and the caller must set them to agree with it.
	 */
	private int numberOfLanguagesInSurvey = 1;
	private int numberOfQuestionsByLanguage;
	private boolean surveyMultiLanguage = false;
	/**
	 * Package-private, so other classes in this package can change it; nothing in this class
	 * increments it.
	 */
	int respondentID = 0;

	private LinkedHashSet<Language> languagesInSurvey;

	
	public String getQuestionType(int i){
		return listOfQuestions.get(i).getQuestionType();
	}

	public int getAnswersQuantity(int i){
		return listOfQuestions.get(i).getAnswerQuantity();
	}

	public String getQuestionTitel(int i){
		// Also stores the text in the question field, which no other method here reads.
		question = listOfQuestions.get(i).getQuestion();
		return question;
	}

	public boolean isSequelQuesion(int i) {
		return listOfQuestions.get(i).isSequelQuesion();
	}
	public List<String> getCurrentAnswers(int i){
		return listOfQuestions.get(i).getAnswersAltenative();
	}
	public int getQuestionsQuantity(){
		return listOfQuestions.size();
	}
	
	public String getQuestionID(int i){
		return listOfQuestions.get(i).getQuestionID();
	}
	public int showQuestionHeader(int i){
		return listOfQuestions.get(i).getShowQuestion();
	}
	public Language getQuestionLanguage(int i){
		return listOfQuestions.get(i).getLanguage();
	}
	public String getAnswerID(int i, int j){
		return listOfQuestions.get(i).getAnswerID(j);
	}
	/**
	 * Returns the respondent ID as four digits, resetting it to 0 once it reaches 9999
	 */
	public String getRespondentID(){
		// Wraps at 9999 so the result stays four digits: 9999 is reset and returned as 0000, 1234
		// stays 1234, and 7 becomes 0007.
		if (respondentID == 9999) {
			respondentID = 0;
		}
		String id = String.format("%04d", respondentID);
		return id;
	}
	public void addQuestion(Question question){
		listOfQuestions.add(question);
	}
	public List<String> getButtonColors(int i){
		return listOfQuestions.get(i).getButtonColors();		
	}
	public void randomQuestions(){
		// Shuffles in place, which reorders every index the getters use.
		Collections.shuffle(listOfQuestions);
	}
	public boolean isShowAfterword() {
		return showAfterword;
	}
	public void setShowAfterword(boolean showAfterword) {
		this.showAfterword = showAfterword;
	}
	public boolean isShowForeword() {
		return showForeword;
	}
	public void setShowForeword(boolean show_foreword) {
		this.showForeword = show_foreword;
	}
	public QuestionsState getState() {
		return state;
	}

	public void setState(QuestionsState state) {
		this.state = state;
	}
	public String getHeaderAnswerID(int i) {
		return listOfQuestions.get(i).getHeaderAnswerID();
	}
	public String getHeaderQuestionID(int i) {
		return listOfQuestions.get(i).getHeaderQuestionID();
	}
	public boolean isSurveyMultiLanguage() {
		return surveyMultiLanguage;
	}
	public void setSurveyMultiLanguage(boolean multiLanguage) {
		this.surveyMultiLanguage = multiLanguage;
	}
	public int getNumberOfLanguagesInSurvey() {
		return numberOfLanguagesInSurvey;
	}
	public void setNumberOfLanguagesInSurvey(int numberOfLanguages) {
		this.numberOfLanguagesInSurvey = numberOfLanguages;
	}
	public LinkedHashSet<Language> getLanguagesInSurvey() {
		return languagesInSurvey;
	}
	public void setLanguagesInSurvey(LinkedHashSet<Language> languagesInSurvey) {
		this.languagesInSurvey = languagesInSurvey;
	}
	public int getQuestionsQuantityByLanguage() {
		return numberOfQuestionsByLanguage;
	}
	public void setQuestionsQuantityByLanguage(int numberOfQuestionsByLanguage) {
		this.numberOfQuestionsByLanguage = numberOfQuestionsByLanguage;
	}
}
