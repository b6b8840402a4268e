/*
 * Fetches remote data with blocking calls: a GET request whose body comes back as trimmed text,
 * and a download saved to a folder on external storage, returning the saved file's absolute path.
 * Both methods return null on any exception.
 */
package com.dalrinex.http;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ConnectionHandler {

	String resultHttpRequest = "";

	public static String connectToWebservice(String remoteLocation) {
		// A null address throws NullPointerException here, outside the try, so it reaches the
		// caller instead of returning null.
		remoteLocation = remoteLocation.trim();

		String stringResponse = "";
		
		// Connection and socket timeouts are both 3000 ms, so an unresponsive server fails in
		// about three seconds and the method returns null.
		BasicHttpParams httpParameters = new BasicHttpParams();

		// connection timeout
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);

		// socket timeout
		HttpConnectionParams.setSoTimeout(httpParameters, 3000);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		try {
			HttpGet httpGet = new HttpGet(remoteLocation);
			HttpResponse response = httpClient.execute(httpGet);

			// The body is decoded with the platform default charset, whatever charset the response
			// declares.
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent(), Charset.defaultCharset()));
			// Each line gets a newline; the final trim strips the last one, so a body "1.2" comes
			// back as "1.2".
			for (String line = null; (line = reader.readLine()) != null;) {
				stringResponse += line + "\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
			
		return stringResponse.trim();
	}
	
	public static String imageParser(Context context, String address) {
			
		try {
			
			//download the image from the remote location
			URL url = new URL(address);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 1024-byte chunks until read returns -1, holding the whole file in memory.
			try (InputStream in = new BufferedInputStream(url.openStream())) {
				byte[] buf = new byte[1024];

				int size = 0;

				while (-1 != (size = in.read(buf))) {
					out.write(buf, 0, size);
				}
			}

			byte[] response = out.toByteArray();

			//location where the file will landed
			String path = Environment.getExternalStorageDirectory().toString() + "/Touchpoint";

			//create path if necessary
			File f = new File(path);
			// mkdir creates only the last folder level, not missing parents.
			if (!f.exists()) {
				f.mkdir();
			}
			
			File file = new File(path, createFileName(address));
			
			if (address.contains("gif")) {
				file = new File(path, createFileName(address));
			}
			if (address.contains("png")) {
				file = new File(path, createFileName(address));
			}
			if (address.contains("jpg")) {
				file = new File(path, createFileName(address));
			}
			if (address.contains("jpeg")) {
				file = new File(path, createFileName(address));
			}
			
			//delete old file if found to overwrite new one
			if (file.exists()) {
				// Deleting first matters because the stream below opens in append mode.
				file.delete();
			}

			try (FileOutputStream fos = new FileOutputStream(file, true)) {
				fos.write(response);
			}
			
			return file.getAbsolutePath();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String createFileName(String address) {
		return address.substring(address.lastIndexOf("/") + 1, address.length());
	}
}
