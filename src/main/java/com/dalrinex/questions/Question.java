package com.dalrinex.questions;

import com.dalrinex.util.Language;

import java.util.List;

/**
 * This class saves all necessary information for a single QUESTION
 */
public class Question {

	private String questionType;
	private String questionID;
	private String question;
	private CustomArrayList answerList = new CustomArrayList();
	private Language language;
	private int showQuestion;
	private String headerQuestionID;
	private String headerAnswerID;
	private boolean isSequelQuesion;
	
	public final static String FREETEXT_MULTI = "freetextm";
	public final static String FREETEXT = "freetext";
	public final static String MULTIPLE = "multiple";
	public final static String REGULAR = "text";
	public final static String COLORTEXT = "colortext";
	public final static String THUMB = "thumb";
	public final static String YESNO = "yesno";
	public final static String NPS = "nps";
	public final static String FORM = "form";
	public final static String SMILEYFOUR = "smileyfour";
	public final static String SMILEY = "smiley";
	
	
	
	/**
	 * Constructor, questions only get their strings to generate an object
	 * @param params the question's parameters: ID (optionally prefixed with a language),
	 * type, text, show flag and optionally header question ID and header answer ID
	 */
	public Question(String[] params){
		// params is changed in place. The trimmed ID and the decoded text are written back, so the
		// caller's array holds the new values afterwards.
		language = Language.STD;
		//Trim the question ID
		params[0] = params[0].trim();
		questionID = params[0]; 
		for(Language language : Language.values()){
			// The trimmed ID must have at least 3 characters, or substring throws. The first
			// language whose name appears within those three characters wins, and those three
			// characters are cut from the ID.
			if(params[0].substring(0,3).contains(language.toString())){
				this.language = language;
				questionID = params[0].substring(3,params[0].length()); 
				break;
			}
		}
		
		questionType = params[1];
		//~ and ^ stand in for ; and # in the question text
		params[2] = params[2].replace("~", ";");
		params[2] = params[2].replace("^", "#");
		question = params[2];
		// params[3] must be an integer string, or NumberFormatException is thrown.
		showQuestion = Integer.parseInt(params[3]);
		isSequelQuesion = false;
		// Only exactly six parameters make a sequel question. With any other count the header IDs
		// stay null and extra entries are ignored.
		if(params.length == 6) {
			headerQuestionID = params[4];
			headerAnswerID = params[5];
			isSequelQuesion = true;
		} 
	}
	/**
	 * Get the number of answers of a single question
	 * @return number of answers of a single question
	 */
	public int getAnswerQuantity(){
		return answerList.getAnswerQuantity();
	}

	public String getQuestion() {
		return question;
	}
	public String getQuestionType(){
		// is it a smiley or a freetext question?
		return questionType;
	}
	public void setQuestionType(String qType){
		this.questionType=qType;
	}
	public String getQuestionID(){
		return questionID;
	}
	public void setQuestionID(String ID){
		this.questionID=ID;
	}
	/**
	 * Add possible answers for a question, with ~ and ^ replaced by ; and #
	 * @param answerID the answerID
	 * @param answer the answer
	 */
	
	public void addAnswerAlternative(String answerID, String answer){
		String answerString = answer.replace("~", ";");
		answerString = answerString.replace("^", "#");
		answerList.addAnswer(answerID, answerString);	
	}
	
	public List<String> getAnswersAltenative(){
		return answerList.getAnswerAlternative();
	}

	/**
	 * i must be below getAnswerQuantity(), or IndexOutOfBoundsException is thrown.
	 */
	public String getAnswerID(int i){
		return answerList.getAnswerID(i);
	}

	public void setShowQuestion(int showQuestion) {
		this.showQuestion = showQuestion;
	}
	public int getShowQuestion(){
		return showQuestion;
	}
	public List<String> getButtonColors(){
		return answerList.getButtonColors();
	}
	public String getHeaderQuestionID(){
		return headerQuestionID;
	}
	public String getHeaderAnswerID() {
		return headerAnswerID;
	}
	public boolean isSequelQuesion() {
		return isSequelQuesion;
	}
	public Language getLanguage() {
		return language;
	}
}
