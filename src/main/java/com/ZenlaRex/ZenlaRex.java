/*
 * Splash activity: shows the main layout in portrait and loads the stored user in the background,
 * registering a new user with the web service when none is stored. Separately, it opens HomeView
 * two seconds later. The timer does not wait for loading, so HomeView can start before DB.userID
 * is filled. onStop finishes the activity, so leaving the splash removes it from the back stack.
 */
package com.ZenlaRex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ZenlaRex extends Activity {

	ZenlaRex oActivity;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		oActivity = this;

		// Load the user data, registering a new user if needed, in the background
		AsyncDataLoaded myAsyncDataLoaded = new AsyncDataLoaded();
		myAsyncDataLoaded.execute();
		
		launchHomeScreenAfterSeconds(2);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();

		finish();
	}

	/**
	 * Runs on the AsyncTask's background thread. A reply that is neither "FAIL" nor empty is
	 * parsed as the new ID, saved with the registered flag, then copied into DB through
	 * LoadUserData; a non-numeric reply makes parseInt throw.
	 */
	protected void registerUser()
	{
		String lcURI = "CreateNewUser";
		int lnUserID = 0;
		
		String lcJson = DB.CallWebService(lcURI);
		
		if (!lcJson.equals("FAIL") && lcJson.length() > 0)
		{
			// Store the new user ID in the preferences
			lnUserID = Integer.parseInt(lcJson);
			
			SharedPreferences preferences = getSharedPreferences(DB.PREF_FILE_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("userRegistered", true);
			editor.putInt("userID", lnUserID);
			editor.commit();
			LoadUserData();
		}
		else
		{
			// Toasts must be shown from the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(oActivity,
							"Currently experiencing problems with the server.  Please try again later",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	  
    protected void launchHomeScreenAfterSeconds(int tnSeconds)
    {
	    final Timer myTimer = new Timer();
	    
	    // The task runs on the Timer's own thread. Cancelling after the single run ends that
	    // thread, and any failure to start HomeView is ignored.
	    myTimer.schedule(new TimerTask(){
		    @Override  
		    public void run() {  
		      try
		      {
		         Intent i = new Intent(oActivity, HomeView.class);
		         startActivity(i);		         
		      }
		      catch(Exception e)
		      {
		      }
		      myTimer.cancel();
		    }  
	    }, tnSeconds * 1000);
    }
    
    /**
     * Falls back to 0 and false when nothing has been saved yet.
     */
    public void LoadUserData()
    {
		SharedPreferences preferences = getSharedPreferences(DB.PREF_FILE_NAME, MODE_PRIVATE);					   
		int lnID = 0;
		boolean llRegistered = false;
		
		lnID = preferences.getInt("userID",0);
		llRegistered = preferences.getBoolean("userRegistered",false);

		DB.userID = lnID;
		DB.userRegistered = llRegistered;
    }
    
    class AsyncDataLoaded extends AsyncTask<Void, String, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			// Load user data
			LoadUserData();

			if (!DB.userRegistered)
			{
				registerUser();
			}
			return null;
		}
    }
}
