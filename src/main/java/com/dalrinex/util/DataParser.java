/*
 * Turns server text into app data: a question string becomes a QuestionBank, and a config string
 * becomes settings stored in SharedPreferences. Questions are separated by "|", each with a
 * question part and an answer part split by "#", and the distinct languages are then counted on
 * the filled bank. The config string is read by position after splitting on ";": every setting is
 * first reset to a default, then each field that passes its own check overwrites it. A
 * question-parse failure is logged, while a bad config field is skipped silently and keeps its
 * default.
 */
package com.dalrinex.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalrinex.activities.R;
import com.dalrinex.http.ConnectionHandler;
import com.dalrinex.questions.Question;
import com.dalrinex.questions.QuestionBank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * All members are static, so callers use them without creating an instance.
 */
public class DataParser extends Activity {

	/**
	 * Static, so one value is shared by every caller in the process.
	 */
	public static String asyncResponse;

	/**
	 * Passes both arguments to ConnectionHandler.imageParser and returns its result unchanged.
	 */
	public static String imageParser(Context context, String string) {
		return ConnectionHandler.imageParser(context, string);
	}

	public static QuestionBank questionParserWebToApp(String questionsFind, Context context) {
		// Trimming first makes the trailing-character check below look at real content rather than
		// whitespace or newlines.
		questionsFind = questionsFind.trim();
		QuestionBank questionBank = new QuestionBank();

		try {
			// If the second-to-last character is "|", the last two characters are dropped, so
			// "A#B|C" becomes "A#B" and no empty or partial record is split off.
			if (questionsFind.substring(questionsFind.length() - 2,	questionsFind.length() - 1).contains("|")) {
				questionsFind = questionsFind.substring(0,questionsFind.length() - 2);
			}

			//Split with | , to split each specific question and answere into different indexes in a Arraylist.
			ArrayList<String> lines = new ArrayList<String>();
			Collections.addAll(lines, questionsFind.split("\\|"));

			//For all the lines that contains | , assign the string and splitt each line with # , speciffy question and answere.
			for (String line : lines) {
				ArrayList<String> parts = new ArrayList<String>();
				// A record without "#" yields only one part, so parts.get(1) throws and the catch
				// below ends parsing for the remaining records.
				Collections.addAll(parts, line.split("\\#"));

				// The question part is split on ";" and the resulting array is handed whole to the
				// Question constructor.
				String[] words = parts.get(0).split(";");
				Question question = new Question(words);

				words = parts.get(1).split(";");
				String key = null;
				// Answer fields alternate key and value, so "1;Yes;2;No" adds (1, Yes) and (2,
				// No), and a trailing key with no value is never added.
				for (int i = 0; i < words.length; i++) {
					if (i % 2 == 0) {
						key = words[i];
					} else {
						question.addAnswerAlternative(key, words[i]);
						key = null;
					}
				}
				// Questions are added in input order, so those parsed before a failing record stay
				// in the bank.
				questionBank.addQuestion(question);
			}
		} catch (Exception ex) {
			// The error is logged together with the question string, and the method then carries
			// on with whatever questions were already added.
			WriteToFile writeToFile = new WriteToFile();
			writeToFile.log("Error kan ej parsa frågesträngen", questionsFind, ex.toString(), context);
		}
		// This part extract the specific different languages into the questionbank, and maps the different questions for each language and is later used to display the questions in correct languages.
		LinkedHashSet<Language> findLanguages = new LinkedHashSet<Language>();
		// LinkedHashSet drops duplicate languages and keeps them in first-seen order, so a survey
		// in SVE, ENG, SVE, ENG yields {SVE, ENG}.
		for (int i = 0; i < questionBank.getQuestionsQuantity(); i++) {
			findLanguages.add(questionBank.getQuestionLanguage(i));
			// The flag is set as soon as a second distinct language appears, and it is never
			// cleared here.
			if (findLanguages.size() > 1) {
				questionBank.setSurveyMultiLanguage(true);
			}
		}		
		questionBank.setNumberOfLanguagesInSurvey(findLanguages.size());
		questionBank.setLanguagesInSurvey(findLanguages);
		// Integer division, for example 10 questions over 2 languages gives 5 per language,
		// assuming each language has the same number of questions.
		int numQuestPerLang = questionBank.getQuestionsQuantity() / questionBank.getNumberOfLanguagesInSurvey();		
		questionBank.setQuestionsQuantityByLanguage(numQuestPerLang);
			
		return questionBank;
	}
	
	
	
	/**
	 * Fields are positional: index 0 is the logo, 1 the SMS button flag, 2 to 8 header and button
	 * styling, 9 to 13 afterword seconds and first and last page, 15 and 16 the timer, and 18 to
	 * 20 language and display times.
	 */
	public static void configParserWebToApp(String config, Context context) {
		
		// All settings are stored in the preferences file named by the TOUCHPOINT string resource.
		SharedPreferences sharedpreferences = context.getSharedPreferences(context.getString(R.string.TOUCHPOINT), Context.MODE_PRIVATE);
		ArrayList<String> arr = new ArrayList<String>();
		Collections.addAll(arr, config.split(";"));
		
		//Reset to defaults so only the values present in the config string override them.
		sharedpreferences.edit().putString(context.getString(R.string.config_string), config).commit();

		sharedpreferences.edit().putString(context.getString(R.string.config_address_logo), "").commit(); 
		sharedpreferences.edit().putBoolean(context.getString(R.string.config_show_foreword_button_send_sms), false).commit(); 
		sharedpreferences.edit().putInt(context.getString(R.string.config_header_size), 2).commit(); 
		sharedpreferences.edit().putString(context.getString(R.string.config_header_color), "#000000").commit(); 
		sharedpreferences.edit().putInt(context.getString(R.string.config_button_size), 2).commit(); 
		sharedpreferences.edit().putString(context.getString(R.string.config_button_color_gradient_one),"#00cca8").commit(); 
		sharedpreferences.edit().putString(context.getString(R.string.config_button_color_gradient_two),"#00cca8").commit(); 
		sharedpreferences.edit().putString(context.getString(R.string.config_button_text_color),"#ffffff").commit(); 
		sharedpreferences.edit().putString(context.getString(R.string.config_button_color_focused),"#00805c").commit(); 
		sharedpreferences.edit().putInt(context.getString(R.string.config_sec_2_show_afterword), 15).commit();
		sharedpreferences.edit().putInt(context.getString(R.string.config_show_first_page), 0).commit(); 
		sharedpreferences.edit().putString(context.getString(R.string.config_text_first_page), "Välkommen till vår undersökning").commit(); 
		sharedpreferences.edit().putInt(context.getString(R.string.config_show_last_page), 0).commit(); 
		sharedpreferences.edit().putString(context.getString(R.string.config_text_last_page), "Tack").commit(); 
		sharedpreferences.edit().putInt(context.getString(R.string.config_timer_reset), 0).commit(); 
		sharedpreferences.edit().putInt(context.getString(R.string.config_timer_sec), 15 * 1000).commit();
		sharedpreferences.edit().putString(context.getString(R.string.config_application_language), "sv").commit();
		sharedpreferences.edit().putInt(context.getString(R.string.config_application_activate_display_time), 7).commit();
		sharedpreferences.edit().putInt(context.getString(R.string.config_application_deactivate_display_time), 21).commit();
	
		// Each put is committed on its own, so a field that fails after the defaults were written
		// leaves that default in place.
		for (int i = 0; i < arr.size(); i++) {
			
			switch(i){
			case 0: try{
						// The logo address is accepted only when it contains one of the two fixed
						// image-path prefixes.
						if (isNotEmpty(arr.get(i)) && (arr.get(i).contains("http://portal.survey-host.example/img/") || (arr.get(i).contains("http://devportal.survey-host.example/img/")))){ 
							sharedpreferences.edit().putString(context.getString(R.string.config_address_logo), arr.get(i)).commit(); 
					 	} 
				 	}catch(Exception ex){} break; 
			case 1: 
					try{
						// Only the exact value "1" turns the SMS button on; anything else keeps
						// false.
						if (isNotEmpty(arr.get(i)) && arr.get(i).equalsIgnoreCase("1")){ 
							sharedpreferences.edit().putBoolean(context.getString(R.string.config_show_foreword_button_send_sms), true).commit(); 
						} 
					}catch(Exception ex){} break; 
			case 2: 
					try{
						// The check only tests whether the field contains 1, 2 or 3, so "12" is
						// stored as 12, while "a1" passes the check, fails parseInt and keeps the
						// default 2.
						if (isNotEmpty(arr.get(i)) && (arr.get(i).contains("1") || arr.get(i).contains("2") || arr.get(i).contains("3"))){ 
							sharedpreferences.edit().putInt(context.getString(R.string.config_header_size), Integer.parseInt(arr.get(i))).commit();
						} 
					}catch(Exception ex){} break; 
			case 3: 
					try{
						// A color must start with "#" and be 4 to 7 characters long, so "#fff" and
						// "#00cca8" are accepted and "00cca8" is not.
						if (isNotEmpty(arr.get(i)) && arr.get(i).length()>3 && arr.get(i).length()<8 && arr.get(i).substring(0, 1).contains("#")){ 
							sharedpreferences.edit().putString(context.getString(R.string.config_header_color), arr.get(i)).commit(); 
						} 
					}catch(Exception ex){} break; 
			case 4: 
					try{
						if (isNotEmpty(arr.get(i)) &&(arr.get(i).contains("1") || arr.get(i).contains("2") || arr.get(i).contains("3"))){ 
							sharedpreferences.edit().putInt(context.getString(R.string.config_button_size), Integer.parseInt(arr.get(i))).commit(); 
						} 
					}catch(Exception ex){} break; 
			case 5: 
					try{
						if (isNotEmpty(arr.get(i)) && arr.get(i).length()>3 && arr.get(i).length()<8 && arr.get(i).substring(0, 1).contains("#")){ 
							sharedpreferences.edit().putString(context.getString(R.string.config_button_color_gradient_one), arr.get(i)).commit(); 
						} 
					}catch(Exception ex){} break; 
			case 6: 
					try{
						if (isNotEmpty(arr.get(i)) && arr.get(i).length()>3 && arr.get(i).length()<8 && arr.get(i).substring(0, 1).contains("#")){ 
							sharedpreferences.edit().putString(context.getString(R.string.config_button_color_gradient_two), arr.get(i)).commit(); 
						} 
					}catch(Exception ex){} break; 
			case 7: 
					try{
						if (isNotEmpty(arr.get(i)) && arr.get(i).length()>3 && arr.get(i).length()<8 && arr.get(i).substring(0, 1).contains("#")){ 
							sharedpreferences.edit().putString(context.getString(R.string.config_button_text_color), arr.get(i)).commit(); 
						} 
					}catch(Exception ex){} break; 
			case 8: 
					try{
						if (isNotEmpty(arr.get(i)) && arr.get(i).length()>3 && arr.get(i).length()<8 && arr.get(i).substring(0, 1).contains("#")){ 
							sharedpreferences.edit().putString(context.getString(R.string.config_button_color_focused), arr.get(i)).commit(); 
						} 
					}catch(Exception ex){} break; 
			case 9: 
					try{
						// One to three characters are parsed as a whole number of seconds, and a
						// non-number falls to the catch and keeps 15.
						if (isNotEmpty(arr.get(i)) && arr.get(i).length() > 0 && arr.get(i).length() < 4){ 
							sharedpreferences.edit().putInt(context.getString(R.string.config_sec_2_show_afterword), Integer.parseInt(arr.get(i))).commit(); 
						} 
					}catch(Exception ex){} break; 
			case 10: 
					try{
						// A field containing 0 or 1 is parsed as an int, so "10" is also stored as
						// 10.
						if (isNotEmpty(arr.get(i)) && (arr.get(i).contains("0") || arr.get(i).contains("1"))){ 
							sharedpreferences.edit().putInt(context.getString(R.string.config_show_first_page), Integer.parseInt(arr.get(i))).commit();
						} 
					}catch(Exception ex){} break; 
			case 11: 
				try{
					if (isNotEmpty(arr.get(i)) && arr.get(i).length() > 0 && arr.get(i).length() < 300){ 
						String temp = arr.get(i);
						// Text fields cannot carry the ";" separator directly, so "~" in the field
						// is turned back into ";" and "^" into "#".
						temp = temp.replace("~", ";");
						temp = temp.replace("^", "#");
						sharedpreferences.edit().putString(context.getString(R.string.config_text_first_page), temp).commit();
					} 
				}catch(Exception ex){} break; 
			
			
			case 12: 
					try{
						if (isNotEmpty(arr.get(i)) && (arr.get(i).contains("0") || arr.get(i).contains("1"))){ 
							sharedpreferences.edit().putInt(context.getString(R.string.config_show_last_page), Integer.parseInt(arr.get(i))).commit();
						} 
					}catch(Exception ex){} break; 
			
			
			case 13: 
				try{
					if (isNotEmpty(arr.get(i)) && arr.get(i).length() > 0 && arr.get(i).length() < 300){ 
						String temp = arr.get(i);
						temp = temp.replace("~", ";");
						temp = temp.replace("^", "#");
						sharedpreferences.edit().putString(context.getString(R.string.config_text_last_page), temp).commit();
					} 
				}catch(Exception ex){} break; 
			
				
			
				
				
			// Indexes 14 and 17 have no case and fall through to the default, so those positions
			// are read but ignored.
			case 15: 
				try{
					if (isNotEmpty(arr.get(i)) && (arr.get(i).contains("0") || arr.get(i).contains("1"))){ 
						sharedpreferences.edit().putInt(context.getString(R.string.config_timer_reset), Integer.parseInt(arr.get(i))).commit();
					} 
				}catch(Exception ex){} break; 
		
				
			case 16: 
				try{
					if (isNotEmpty(arr.get(i)) && arr.get(i).length() > 0 && arr.get(i).length() < 4){ 
						// Seconds are converted to milliseconds, so "30" is stored as 30000,
						// matching the default of 15 * 1000.
						sharedpreferences.edit().putInt(context.getString(R.string.config_timer_sec), (Integer.parseInt(arr.get(i))*1000)).commit();
					} 
				}catch(Exception ex){} break; 
				
				
			case 18: 
				try{
					// The application language is replaced only by a two-character code such as
					// "en", otherwise "sv" is kept.
					if (isNotEmpty(arr.get(i)) && arr.get(i).length()== 2){ 
						sharedpreferences.edit().putString(context.getString(R.string.config_application_language), arr.get(i)).commit();
					} 
				}catch(Exception ex){} break; 	
				
			case 19: 
				try{
					// One or two characters are parsed as the activation display time; the default
					// is 7.
					if (isNotEmpty(arr.get(i)) && arr.get(i).length() > 0 && arr.get(i).length() < 3){ 
						sharedpreferences.edit().putInt(context.getString(R.string.config_application_activate_display_time), Integer.parseInt(arr.get(i))).commit();
					} 
				}catch(Exception ex){} break; 	
	
			case 20: 
				try{
					if (isNotEmpty(arr.get(i)) && arr.get(i).length() > 0 && arr.get(i).length() < 3){ 
						sharedpreferences.edit().putInt(context.getString(R.string.config_application_deactivate_display_time), Integer.parseInt(arr.get(i))).commit();
					} 
				}catch(Exception ex){} break; 	
				
			// Any index with no case, including those past 20, is skipped without change.
			default:
			}
		}
	
	}
	/**
	 * Check if string is not null or empty
	 */
	private static boolean isNotEmpty(String str){
		// A string of only spaces still counts as not empty here.
		return (str!=null && str.length()>0)? true: false;
	}
}
