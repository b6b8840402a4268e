/*
 * Writes, deletes and reads text files in a "Touchpoint" directory under external storage. Each
 * method rebuilds that path from Environment.getExternalStorageDirectory() and stores the
 * resulting File in the shared field file, replacing whatever an earlier call left there. write
 * and deleteFile use the name fixed at construction, while saveStringOnFile and readFile take a
 * name per call. write and saveStringOnFile replace a file's whole contents, whereas log appends
 * one record per call to a log file named by a string resource.
 */
package com.dalrinex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.dalrinex.activities.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriteToFile extends Activity{

	File file = null;
	/**
	 * Set once by a constructor and read only by deleteFile and write; the other methods take
	 * their file name from an argument or a resource.
	 */
	private final String FILENAME;

	/*
	 * Constructor if writing to personal file
	 */
	public WriteToFile(){
		this.FILENAME = "";
		String path = Environment.getExternalStorageDirectory().toString() + "/Touchpoint";
		file = new File(path);
		// mkdir creates only the last directory level. write and saveStringOnFile also create it;
		// log writes to a missing directory end in the catch block.
		file.mkdir();
	}
	
	/*
	 * Constructor if writing to static file
	 */
	public WriteToFile(String fileName){
		this.FILENAME = fileName;
	}

	/*
	 * Deletes a file
	 */
	public void deleteFile(){
		String path = Environment.getExternalStorageDirectory().toString() + "/Touchpoint";
		file = new File(path, FILENAME);
		if(file.exists())
			file.delete();	
	}
	
	/*
	 * Write to a personal file
	 */
	@SuppressLint({ "ParserError", "ParserError" }) public void write(String data) {

		String path = Environment.getExternalStorageDirectory().toString() + "/Touchpoint";
		file = new File(path, FILENAME);

		// Deleting first and then opening in append mode leaves the file holding only data, so
		// each call replaces the old contents.
		if (file.exists()){
			file.delete();
		}

		// mkdirs creates every missing level of the directory, so opening the stream does not fail
		// on storage that has no Touchpoint folder yet.
		file.getParentFile().mkdirs();
		try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file, true))) {
			outputStreamWriter.write(data);
			outputStreamWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Write to a static file
	 */
	@SuppressLint({ "ParserError", "ParserError" }) public void saveStringOnFile(String data, String fileName) {
		
		String path = Environment.getExternalStorageDirectory().toString() + "/Touchpoint";
		file = new File(path, fileName);
		
		if (file.exists()){
			// The outcome of the delete only selects which of two messages goes to standard
			// output; the write below runs either way.
			boolean deleted = file.delete();

			if(deleted)
				System.out.println("R\u00e4tt");
			else
				System.out.println("Fel");
		}

		file.getParentFile().mkdirs();
		try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file, true))) {
			outputStreamWriter.write(data);
			outputStreamWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@SuppressLint({ "ParserError", "ParserError" }) public void log(String errorType, String errorLog, String errorJavaLog, Context context) {
		// The preferences are read only for the device id, which falls back to "Unknown" when none
		// has been stored.
		final SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.TOUCHPOINT), MODE_PRIVATE);
		
		String path = Environment.getExternalStorageDirectory().toString() + "/Touchpoint";
		file = new File(path, context.getString(R.string.logFilename));

        // get app version
        String appVersion = context.getString(R.string.app_version_portal);
        
        // get deviceId
        String deviceId = prefs.getString(context.getString(R.string.deviceID), "Unknown");

		// Opened in append mode, so each call adds one record ending in "|" to the same log file.
		// The stream is closed however the write ends.
		try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file, true))) {

			Date date= new Date();
			// The pattern has one space, so removing whitespace leaves 22 characters whose first
			// 10 are the date; the next line puts "_" after them, giving the form
			// yyyy-MM-dd_HH:mm:ss.SSS.
			String dateStampStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date).replaceAll("\\s+","");
			dateStampStr = dateStampStr.substring(0, 10) + "_" + dateStampStr.substring(10, dateStampStr.length());

            // Dropping the last four characters removes ".SSS", so the timestamp sent in the query
            // stops at whole seconds.
            String dateStampStrShort = dateStampStr.substring(0, dateStampStr.length() - 4);

            if(errorType == null || errorType.length() == 0)
                errorType = "unknownErrorType";

            if(errorLog == null || errorLog.length() == 0)
                errorLog = "unknownErrorLog";

            if(errorJavaLog == null || errorJavaLog.length() == 0)
                errorJavaLog = "unknownErrorJavaLog";

            try{
                // Spaces become "++" before encoding, and URLEncoder then turns each "+" into
                // "%2B", so "a b" ends as "a%2B%2Bb"; the fallback below keeps the unencoded "++".
                errorType = URLEncoder.encode(errorType.replace(" ", "++"), "ISO-8859-1");
                errorLog = URLEncoder.encode(errorLog.replace(" ", "++"), "ISO-8859-1");
                errorJavaLog = URLEncoder.encode(errorJavaLog.replace(" ", "++"), "ISO-8859-1");
            }catch(UnsupportedEncodingException e){
                errorType = errorType.replace(" ", "++");
                errorLog = errorLog.replace(" ", "++");
                errorJavaLog = errorJavaLog.replace(" ", "++");
            }

            String data = "";
            String dateAndAppVersion = "DateTime:" + dateStampStr + "#";
            String query = context.getString(R.string.webservice_address_sendlogfile2ws) + "appVersion=" + appVersion + "&";
            query += "timestamp=" + dateStampStrShort + "&";
            query += "unitID=" + deviceId + "&";
            query += "logType=" + errorType + "&";
            query += "logStr=" + errorLog + "&";
            query += "logJava=" + errorJavaLog;
            // Each record has the form "DateTime:<stamp>#<service
            // address>appVersion=...&timestamp=...&unitID=...&logType=...&logStr=...&logJava=...|".
            data = dateAndAppVersion + query + "|";


			outputStreamWriter.write(data);
			outputStreamWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Read from a file
	 */
	@SuppressLint("ParserError")
	public String readFile(String fileName){
		// Stays null when the file is missing or cannot be read, because every exception is
		// swallowed below.
		String str = null;

		try{
			String path = Environment.getExternalStorageDirectory().toString() + "/Touchpoint";
			file = new File(path, fileName);

			FileInputStream fstream = new FileInputStream(file);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			// Only the first line is returned; anything after the first line break is ignored.
			str = br.readLine();

			// Close the input stream
			in.close();
		}catch(Exception e){
			/*
			 * Do nothing
			 */
		}

		return str;
	}
}
