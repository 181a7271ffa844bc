/*
 * An Android screen of test buttons for a parking web service, with every result shown as text in
 * txtResult. Each button runs one handler: some pass a fixed relative path with a query to
 * DB.CallWebService and show the returned string, while others use a Parking object to add, read
 * or search parkings and then hand the returned error string to ShowReadParkings. That method
 * lists the entries in DB.aParkings, which the Parking calls leave behind. DB also holds the
 * service address as a static field, which the change-server button swaps for later calls.
 */
package com.ZenlaRex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class WebServiceView extends Activity {

	private Button cmdGetParkings;
	private Button cmdTestService;
	private Button cmdViewLogData;
	private Button cmdAddParking;
	private Button cmdChangeServer;
	private Button cmdSearchForParkingNear;
	private EditText txtResult;
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.webservice);
        // These lookups only work after setContentView; each view comes from the webservice layout
        // and is kept so the handlers can use it.
        cmdChangeServer = (Button) findViewById(R.id.cmdChangeServer);
        txtResult = (EditText) findViewById(R.id.txtResult);
        cmdAddParking = (Button) findViewById(R.id.cmdAddParking);
        cmdGetParkings = (Button) findViewById(R.id.cmdGetParkings);
        cmdTestService = (Button) findViewById(R.id.cmdTestService);
        cmdViewLogData = (Button) findViewById(R.id.cmdViewLogData);
        cmdSearchForParkingNear = (Button) findViewById(R.id.cmdSearchForParkingNear);
        // Each listener only forwards to its protected handler.
        cmdChangeServer.setOnClickListener(new OnClickListener() {  public void onClick(View v) { cmdChangeServerClicked();} });
        cmdAddParking.setOnClickListener(new OnClickListener() {  public void onClick(View v) { cmdAddParkingClicked();} });
        cmdGetParkings.setOnClickListener(new OnClickListener() {  public void onClick(View v) { cmdGetParkingsClicked();} });
        cmdTestService.setOnClickListener(new OnClickListener() {  public void onClick(View v) { cmdTestServiceClicked();} });
        cmdViewLogData.setOnClickListener(new OnClickListener() {  public void onClick(View v) { cmdViewLogDataClicked();} });
        cmdSearchForParkingNear.setOnClickListener(new OnClickListener() {  public void onClick(View v) { cmdSearchForParkingNearClicked();} });
    }

	@Override
	public void onResume() {
	    super.onResume();
	}

	// Toggles between the remote service and a local development server
	protected void cmdChangeServerClicked() {
		if (DB.SERVICE_URI == "http://www.webservice.example/FPRestService.svc") {
			DB.SERVICE_URI = "http://localhost:49981/FPRestService.svc";
		} else {
			DB.SERVICE_URI = "http://www.webservice.example/FPRestService.svc";
		}
		// Because DB.SERVICE_URI is a static field, every later service call from any screen uses
		// the newly chosen address.
		txtResult.setText("Server changed to " + DB.SERVICE_URI);
	}

	protected void cmdAddParkingClicked() {
		
		Parking loParking = new Parking();
		
		// Fixed sample values, so repeated clicks send the same parking record.
		loParking.setParkingID(1);
		loParking.setParkingTypeID(1);
		loParking.setUserID(1);
		loParking.setLatitude(61.099998474121094d);
		loParking.setLongitude(2.0999999046325684d);
		
		
		// An empty returned string counts as success in ShowReadParkings; any other text is shown
		// as the error.
		String lcError = loParking.addParking(loParking, 0);
		ShowReadParkings(lcError);
	}

	protected void cmdGetParkingsClicked() {
		
		Parking loParking = new Parking();
		
		String lcError = loParking.ReadAllParkings(); // this will populate the array
		ShowReadParkings(lcError);
	}

	protected void cmdTestServiceClicked() {
		String lcURI = "TestService?clientMsg='Testing_Services'";
		// The raw response text is displayed without parsing.
		String lcResultMsg = DB.CallWebService(lcURI);
		txtResult.setText(lcResultMsg);
	}
    
	protected void cmdViewLogDataClicked() {
		
		String lcURI = "ViewLogData?maxItems=3";
		String lcResultMsg = DB.CallWebService(lcURI);
		txtResult.setText(lcResultMsg);
	}

	protected void cmdSearchForParkingNearClicked() {
		
		Parking loParking = new Parking();
		
		// Fixed test coordinates with every category flag set to true, so the search includes all
		// parking types the service filters on.
		double lnLatitude   = 51.099998474121094d;	double lnLongitude  = 1.0d;
		boolean llIncludeFP = true;					
		boolean llIncludePD = true; 
		boolean llIncludeOP = true;
		boolean llIncludePP = true;	
		boolean llIncludeEV = true;					
		boolean llIncludeCC = true;	
		int lnMaxRadius     = 30;
		
		String lcError = loParking.SearchForParkingNear(lnLatitude,lnLongitude,llIncludeFP,llIncludePD,llIncludeOP,
				llIncludePP,llIncludeEV,llIncludeCC,lnMaxRadius);
		ShowReadParkings(lcError);
	}

	/**
	 * Displays DB.aParkings when tcError is empty; otherwise it shows tcError unchanged. An empty
	 * list with no error gets its own message rather than a zero count.
	 */
	private void ShowReadParkings(String tcError) {
		String lcResult = "";
		if (tcError == "")
		{
			if (DB.aParkings.size() > 0) {
				// The "\\" literal appends a single backslash after the count, for example "Total
				// Read=2\".
				lcResult = "Total Read=" + DB.aParkings.size() + "\\";
				for (ParkingGrouped oParkingGrouped : DB.aParkings) {
					// Entries are joined with spaces only, so every parking lands on the same
					// running line.
					lcResult = lcResult +
							"  id="+ oParkingGrouped.getParkingID() + "    " + 
							"Latitude="+ oParkingGrouped.getLatitude() +  "    " +
							"Long="+ oParkingGrouped.getLongitude() ;
				}
			} else {
				lcResult = "There are NO parking data available! - perhaps data read error occurred!";
			}
		}
		else 
		{
			lcResult = tcError;
		}
		txtResult.setText(lcResult);
	}	
	
    /**
     * Sends the SayHello request and shows the raw response, in the same way as the test and log
     * handlers.
     */
    private void sayHello_Json()
	{
		String lcURI = "SayHello";
		String lcResultMsg = DB.CallWebService(lcURI);
		txtResult.setText(lcResultMsg);
	}

}
