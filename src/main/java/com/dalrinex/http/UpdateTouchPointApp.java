package com.dalrinex.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import com.dalrinex.activities.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class UpdateTouchPointApp extends AsyncTask<String, Integer, Void> {

	ProgressDialog progressDialog;
	private Context context;
	private ProgressDialog mProgressDialog;
	
	public void setContext(Context context) {
		this.context = context;
	}

    @Override
    protected void onPreExecute() {
    	
    	mProgressDialog = new ProgressDialog(context);
    	mProgressDialog.setMessage("Checking for updates");
    	mProgressDialog.setIcon(R.drawable.logo_finger);
    	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	mProgressDialog.setCancelable(true);
    	mProgressDialog.show();
    }
   
    @Override
    protected void onPostExecute(Void dummy) {
    	mProgressDialog.dismiss();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    	
    	if (progress[0] == 0) {
    		mProgressDialog.setMessage("You already have the latest version");
    	}
    	
    	if (progress[0] == 1) {
    		mProgressDialog.setMessage("ERROR - Please verify the internet connection");
    	}
    }
    
	@Override
	protected Void doInBackground(String... params) {
		
		//printout local storage path
		System.out.println(Environment.getExternalStorageDirectory().toString() + "/Touchpoint/LatestAppAPK/");
		
		Thread.currentThread().setName("AsyncTask: GetLatestAPKVersion ");
		
		float appWebVersion = 0;
		float appLocalVersion = 0;
		
		//get web version
		String stringLatestVersion = ConnectionHandler.connectToWebservice(context.getString(R.string.webservice_address_getlatestapkversion));
			
		try {
			//if no error on connecting
			if (stringLatestVersion != null && stringLatestVersion.length() > 1) {
				
				//get local version
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				appLocalVersion = Float.parseFloat(pInfo.versionName);
				
				//parse web version
				appWebVersion = Float.parseFloat(stringLatestVersion);
				
				//if local version is lower than web version
				if (appLocalVersion != 0 && appLocalVersion < appWebVersion) {
					
					//absolute path of where the new apk will reside on android device
					String path = Environment.getExternalStorageDirectory().toString() + "/Touchpoint/LatestAppAPK";

					//create path if necessary, with any missing parent
					File f = new File(path);
					if (!f.exists()) {
						f.mkdirs();
					}
					
					//delete old file if found
					File file = new File(path, "TouchPoint.apk");
					if (file.exists()) {
						file.delete();
					}

					//download the new apk file
					URL url = new URL(params[0]);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					try (InputStream in = new BufferedInputStream(url.openStream())) {
						byte[] buf = new byte[1024];
						int size = 0;

						while (-1 != (size = in.read(buf))) {
							out.write(buf, 0, size);
						}
					}

					byte[] response = out.toByteArray();
					
					//save new file in local storage
					try (FileOutputStream fos = new FileOutputStream(file, true)) {
						fos.write(response);
					}
					
					//get uri of new apk stored in local storage
					Uri installableUri;

					Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						installableUri = FileProvider.getUriForFile(
								context,
								context.getApplicationContext().getPackageName() + ".provider",
								file);
						
						installIntent.setData(installableUri);
						installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						
					} else {
						installableUri = Uri.fromFile(file);
						installIntent.setDataAndType(installableUri, "application/vnd.android.package-archive");
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(installIntent);	//install the new apk
						
				} else {
					publishProgress(0);
					Thread.sleep(2000);
				}
				
			} else {
				publishProgress(1);
				Thread.sleep(2000);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// A failed download or save shows the error too, for as long as the other messages.
			publishProgress(1);
			SystemClock.sleep(2000);
		}

		return null;
	}
}
