/*
 * Drives the main map screen: a Google MapView that shows parking spots as marker overlays, a
 * five-tab bar (Search, Add, Info, Help, Share), text search by place name, GPS tracking, and
 * adding a new spot by dropping and dragging a pin. A search geocodes the text, writes the centre
 * and cluster spans into DB's static fields, runs a ParkingGrouped query, and then showOverlays
 * redraws one SitesOverlay per entry of DB.aParkings plus a GPS marker. A Handler polls the zoom
 * level every 125 ms and reloads spots whenever it changes; onResume starts that polling and the
 * GPS updates, and onPause stops both. Adding a spot runs type button, optional drag, then save or
 * cancel, with isParkingPointAdding and the oLastAdded fields shared between the activity and
 * SitesOverlay. The selected tab and several one-time flags persist in SharedPreferences.
 */
package com.ZenlaRex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registered as the map's touch listener so any touch on the map first reveals the zoom controls,
 * then hands the event to the map itself.
 */
public class HomeView extends MapActivity implements View.OnTouchListener{
	protected ZoomControls zoomControls;
	long dtLastPressedMapView = -1;	
	// auto-hide of the zoom controls
	protected CountDownTimerForZoomControls autoHideZoomControls_countDownTimer = new CountDownTimerForZoomControls(5000, 1000, this);
	
	protected MapView mapView;
	private MapController myMapController;
	private LocationManager myLocationManager;
	private LocationListener myLocationListener;
	/**
	 * Set when a pending pin is grabbed in SitesOverlay.onTouchEvent and cleared when it is
	 * dropped; while it is true MyLocationListener leaves gpsPoint unchanged.
	 */
	private boolean isDragMode = false;
	/**
	 * True from the moment a type button drops a new pin until save or cancel. While it is true,
	 * zoom changes leave the marker bar alone, taps no longer open spot details, and the pending
	 * pin can be dragged.
	 */
	private boolean isParkingPointAdding = false;
	/**
	 * Position in microdegrees (53.5 N, 2.25 W). It is the start-up map centre and the GPS marker
	 * until the first usable fix replaces it.
	 */
	private GeoPoint gpsPoint = new GeoPoint(53500000,-2250000);

	/**
	 * Save/cancel bar, visible only while a new pin awaits confirmation.
	 */
	private LinearLayout layConfirm;
	private Button cmdGps;
	private Button cmdSave;
	private Button cmdCancel;
		
	private Button cmdFP;
	private Button cmdPD;
	private Button cmdOP;
	private Button cmdPP;
	private Button cmdEV;
	private Button cmdCC;
	private Button cmdHelp;
	
	private ImageButton cmdTab_Search;
	private ImageButton cmdTab_Add;
	private ImageButton cmdTab_Info;
	private ImageButton cmdTab_Help;
	private ImageButton cmdTab_Share;
	
	private LinearLayout layMarkerBars;
	
	protected LinearLayout laySearchResult;
	protected TextView txtShowResults;
	protected LinearLayout layShowResults;
	protected TextView txtNoResultsOK;
	
	private ImageButton cmdFilter;
	private TextView txtSearch;
	/**
	 * Set by the SitesOverlay constructors: the overlay most recently built with valid
	 * coordinates, the item recorded as the pending pin, and the Parking that cmdSaveClicked
	 * stores.
	 */
	SitesOverlay oLastAddedSitesOverlay = null;
	OverlayItem oLastAddedOverlayItem = null;
	Parking oLastAddedParking = null;
	
	private Drawable markerFP;
	private Drawable markerPD;
	private Drawable markerOP;
	private Drawable markerPP;
	private Drawable markerEV;
	private Drawable markerCC;
	private Drawable markerZoom;
	private Drawable markerGps;
	
	private ImageView imgTabBacground;
	private Button cmdClose_HowToAddInstruction;
	
	/**
	 * Both handlers post to the main thread. zoomHandler drives the zoom polling, and
	 * autoCloseDialogHandler hides the search result panel after a delay.
	 */
	private Handler zoomHandler = new Handler();
	private Handler autoCloseDialogHandler = new Handler();
	/**
	 * Polling period in ms, about eight checks a second.
	 */
	public static final int zoomCheckingDelay = 125;
	/**
	 * Delay in ms before autoCloseDialogChecker hides the search result panel.
	 */
	public static final int autoCloseDialogCheckingDelay = 4000;
	/**
	 * Starts at 1, so the first poll after onCreate sets zoom 7 sees a rise and runs
	 * MapZoomedInEvent, which loads the first set of spots.
	 */
	private int lastZoomLevel=1;
	/**
	 * Both paints are replaced by new instances on each call of the GPS drawing methods in
	 * SitesOverlay.
	 */
	private Paint mPaintBorder = new Paint();
	private Paint mPaintFill = new Paint();
	
	  
  	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // A window feature must be requested before setContentView adds content, or the framework
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
        mapView =         	(MapView)       	findViewById(R.id.mapView);	    
	    // Routes map touches through onTouch, which shows the zoom controls before passing the
	    // event on.
	    mapView.setOnTouchListener(this);
	    
	    imgTabBacground = 		(ImageView)       	findViewById(R.id.imgTabBacground);
	    cmdTab_Search =  	    (ImageButton)       findViewById(R.id.cmdTab_Search);
	    cmdTab_Add=  	        (ImageButton)       findViewById(R.id.cmdTab_Add);
	    cmdTab_Info=  	        (ImageButton)       findViewById(R.id.cmdTab_Info);
	    cmdTab_Help=  	        (ImageButton)       findViewById(R.id.cmdTab_Help);
	    cmdTab_Share=  	        (ImageButton)       findViewById(R.id.cmdTab_Share);
	    cmdGps =                (Button)       		findViewById(R.id.cmdGps);
		txtSearch    =   		(TextView)       	findViewById(R.id.txtSearch);
		cmdFilter =     	    (ImageButton)      	findViewById(R.id.cmdFilter);
	    cmdFP =                 (Button)       		findViewById(R.id.cmdFP);
	    cmdPD =                 (Button)       		findViewById(R.id.cmdPD);
	    cmdOP =                 (Button)       		findViewById(R.id.cmdOP);
	    cmdPP =                 (Button)       		findViewById(R.id.cmdPP);
	    cmdEV =                 (Button)       		findViewById(R.id.cmdEV);
	    cmdCC =                 (Button)       		findViewById(R.id.cmdCC);
		cmdHelp =              	(Button)           	findViewById(R.id.cmdHelp);
	    cmdSave =               (Button)       		findViewById(R.id.cmdSave);
	    cmdCancel =             (Button)       		findViewById(R.id.cmdCancel);
	    cmdClose_HowToAddInstruction  = (Button)       findViewById(R.id.cmdClose_HowToAddInstruction);
	    layConfirm =            (LinearLayout)      findViewById(R.id.layConfirm);
	    layMarkerBars =         (LinearLayout)      findViewById(R.id.layMarkerBar);
	    
	    laySearchResult =         (LinearLayout)      findViewById(R.id.laySearchResult);
	    txtShowResults =         (TextView)      findViewById(R.id.txtShowResults);
	    layShowResults =         (LinearLayout)      findViewById(R.id.layShowResults);
	    txtNoResultsOK =         (TextView)      findViewById(R.id.txtNoResultsOK);
	  		    
	    zoomControls =      (ZoomControls)      findViewById(R.id.zoomcontrols);
	    
	  //Set Default background in Tab Search
	    imgTabBacground.setBackgroundResource(R.drawable.background_tab_search);
	    
		// Set initial visibility of Tabs 
		cmdTab_Search.setVisibility(View.VISIBLE);
		cmdTab_Add.setVisibility(View.VISIBLE);
		cmdTab_Info.setVisibility(View.VISIBLE);
		cmdTab_Help.setVisibility(View.VISIBLE);
		cmdTab_Share.setVisibility(View.VISIBLE);
		
		// Enter in the search field starts a search. Returning true consumes the key, so Enter is
		// never inserted into the text.
		txtSearch.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	
		        	String lcSearch=txtSearch.getText().toString();
		    		KeyboardHide();
		    		// On the Add tab (index 1) the search runs at once over all six types; on
		    		// every other tab Search opens the filter dialog.
		    		if (DB.tabSelectedIndex==1)
		    			Search_WithoutFilter(lcSearch);
		    		else
		    			Search(lcSearch); 
	
		        	return true;
		        }
		        return false;
		    }
		});

		//Ask to enable GPS if it is disabled
		final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
		// Only offers the settings screen; the GPS listener below is registered whether or not the
		// user enables the provider.
		if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
	        buildAlertMessageNoGps();

		
		//Tab Search 
	    cmdTab_Search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetTabTo(0);
			}		
		});

		//Tab Add  
	    cmdTab_Add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 SetTabTo(1);
			}		
		});
		    	    
		//Tab Info 
	    cmdTab_Info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetTabTo(2);
			}		
		});

		//Tab Help 
	    cmdTab_Help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetTabTo(3);
			}		
		});

		//Tab Share 
		cmdTab_Share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetTabTo(4);
			}		
		});

	   //cmdGps 
	    cmdGps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmdGpsClicked();
			}		
		});
	    	    
	    //cmdSave 
	    cmdSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmdSaveClicked();
			}		
		});
	    
	    //cmdCancel 
	    cmdCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmdCancelClicked();
			}		
		});
	    
	    //cmdClose_HowToAddInstruction 
	    cmdClose_HowToAddInstruction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmdClose_HowToAddInstructionClicked();
			}		
		});

		//txtSearch
		txtSearch.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable  s){			
			}
		   public void  beforeTextChanged(CharSequence s, int start, int count,int  after){
			   
		   }
		   public void onTextChanged(CharSequence s, int start, int before, int count){
		    if(s.toString().contains("\r"))
		    {		    
			  	 PositionMapTo(txtSearch.getText().toString());
		    }
		   }
		});
		
		//cmdFilter
		cmdFilter.setOnClickListener(new View.OnClickListener() {
			// Same dispatch as the Enter key: hide the keyboard, then search with or without the
			// filter dialog depending on the tab.
			public void onClick(View v) {
				String lcSearch=txtSearch.getText().toString();
	    		KeyboardHide();

				if (DB.tabSelectedIndex==1)
					Search_WithoutFilter(lcSearch);
				else
	    			Search(lcSearch); 
				
			}		
		});
		
		//cmdFP 
	    cmdFP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 // The new pin is placed at the map's centre, so the user pans the map to the spot
				 // before pressing a type button.
				 GeoPoint oScreenCentrePoint = mapView.getMapCenter();	
		         
				 Drawable marker = getResources().getDrawable(R.drawable.icon_fp_large_pin);
		         // A Drawable draws nothing until it has bounds, so the large pin is sized to its
		         // own image before the overlay uses it.
		         marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
			        
		         //build Parking object
			     Parking oParking = new Parking();
			     // Type IDs 1 to 6 match the six type buttons and the small markers chosen in
			     // showOverlays. No parking ID is set here; SitesOverlay records the pin as the
			     // pending one when its ID reads 0 and its type is above 0.
			     oParking.setParkingTypeID(1);
			     // The division is done in float, and a float near 53 degrees resolves
			     // steps of about 3.8e-6 degrees (roughly 0.4 m).
			     oParking.setLatitude(oScreenCentrePoint.getLatitudeE6()/1E06F);
			     oParking.setLongitude(oScreenCentrePoint.getLongitudeE6()/1E06F);
			     oParking.setUserID(DB.userID); 
			     
			     // Each new pin gets an overlay of its own; its constructor stores it in
			     // oLastAddedSitesOverlay, oLastAddedOverlayItem and oLastAddedParking.
			     mapView.getOverlays().add(new SitesOverlay(marker, oParking));
			     
			     // Swaps the marker bar for the save/cancel bar and enables dragging of the pin.
			     SetParkingPointAddedMode();
			}		
		});

	    //cmdPD  
	    cmdPD.setOnClickListener(new View.OnClickListener() {
			// Same steps as cmdFP, with type 2 and the PD large pin.
			public void onClick(View v) {
				GeoPoint oScreenCentrePoint = mapView.getMapCenter();	

				Drawable marker = getResources().getDrawable(R.drawable.icon_pd_large_pin);
		        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		     
		        //build Parking object
		        Parking oParking = new Parking();
		        oParking.setParkingTypeID(2);
		        oParking.setLatitude(oScreenCentrePoint.getLatitudeE6()/1E06F);
		        oParking.setLongitude(oScreenCentrePoint.getLongitudeE6()/1E06F);
		        oParking.setUserID(DB.userID); 
  
		        mapView.getOverlays().add(new SitesOverlay(marker, oParking));
			     
			    SetParkingPointAddedMode();
			}		
		});	    

	    //cmdOP 
	    cmdOP.setOnClickListener(new View.OnClickListener() {
			// Same steps as cmdFP, with type 3 and the OP large pin.
			public void onClick(View v) {
				GeoPoint oScreenCentrePoint = mapView.getMapCenter();	

				Drawable marker = getResources().getDrawable(R.drawable.icon_op_large_pin);
		        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
			        
		        //build Parking object
		        Parking oParking = new Parking();
		        oParking.setParkingTypeID(3);
		        oParking.setLatitude(oScreenCentrePoint.getLatitudeE6()/1E06F);
		        oParking.setLongitude(oScreenCentrePoint.getLongitudeE6()/1E06F);
		        oParking.setUserID(DB.userID); 
  
		        mapView.getOverlays().add(new SitesOverlay(marker, oParking));
			     
		        SetParkingPointAddedMode();	
			}		
		});	    
	    
	   //cmdPP  
	    cmdPP.setOnClickListener(new View.OnClickListener() {
			// Same steps as cmdFP, with type 4 and the PP large pin.
			public void onClick(View v) {
				GeoPoint oScreenCentrePoint = mapView.getMapCenter();	

				Drawable marker = getResources().getDrawable(R.drawable.icon_pp_large_pin);
		        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
			      
			    //build Parking object
			    Parking oParking = new Parking();
			    oParking.setParkingTypeID(4);
			    oParking.setLatitude(oScreenCentrePoint.getLatitudeE6()/1E06F);
			    oParking.setLongitude(oScreenCentrePoint.getLongitudeE6()/1E06F);
			    oParking.setUserID(DB.userID);
			    
			    mapView.getOverlays().add(new SitesOverlay(marker, oParking));
			     
			    SetParkingPointAddedMode();
			}		
		});	    
	    
	    //cmdEV 
	    cmdEV.setOnClickListener(new View.OnClickListener() {
			// Same steps as cmdFP, with type 5 and the EV large pin.
			public void onClick(View v) {
				GeoPoint oScreenCentrePoint = mapView.getMapCenter();	

				Drawable marker = getResources().getDrawable(R.drawable.icon_ev_large_pin);
	            marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
			        
	            //build Parking object
		        Parking oParking = new Parking();
		        
		        oParking.setParkingTypeID(5);
		        oParking.setLatitude(oScreenCentrePoint.getLatitudeE6()/1E06F);
		        oParking.setLongitude(oScreenCentrePoint.getLongitudeE6()/1E06F);
		        oParking.setUserID(DB.userID);
		        
		        mapView.getOverlays().add(new SitesOverlay(marker, oParking));
			     
		        SetParkingPointAddedMode();
			}
		});	    

	    //cmdCC 
	    cmdCC.setOnClickListener(new View.OnClickListener() {
			// Same steps as cmdFP, with type 6 and the CC large pin.
			public void onClick(View v) {
				 GeoPoint oScreenCentrePoint = mapView.getMapCenter();	

				 Drawable marker = getResources().getDrawable(R.drawable.icon_cc_large_pin);
		         marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
			        
			     //build Parking object
			     Parking oParking = new Parking();
			     oParking.setParkingTypeID(6);
			     oParking.setLatitude(oScreenCentrePoint.getLatitudeE6()/1E06F);
			     oParking.setLongitude(oScreenCentrePoint.getLongitudeE6()/1E06F);
			     oParking.setUserID(DB.userID); 
			     
			     mapView.getOverlays().add(new SitesOverlay(marker, oParking));
			     
			     SetParkingPointAddedMode();	
			}
		});
	    
		// txtShowResults 
		txtShowResults.setOnClickListener(new View.OnClickListener() {
			// A tap on any part of the result panel dismisses it at once, without waiting for the
			// timed auto-close.
			public void onClick(View v) {
				laySearchResult.setVisibility(View.GONE);
			}		
		});
    	// layShowResults
		layShowResults.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				laySearchResult.setVisibility(View.GONE);
			}		
		});
		
		// txtNoResultsOK 
		txtNoResultsOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				laySearchResult.setVisibility(View.GONE);
			}		
		});
		
	    //cmdHelp 
	    cmdHelp.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ShowDialog_Help();	
			}
		});
	    
        // Small pins for spots loaded from searches, one per type. markerZoom and markerGps share
        // the group-marker image.
        markerFP = getResources().getDrawable(R.drawable.icon_fp_small_pin);
        markerPD = getResources().getDrawable(R.drawable.icon_pd_small_pin);
        markerOP = getResources().getDrawable(R.drawable.icon_op_small_pin);
        markerPP = getResources().getDrawable(R.drawable.icon_pp_small_pin);
        markerEV = getResources().getDrawable(R.drawable.icon_ev_small_pin);
        markerCC = getResources().getDrawable(R.drawable.icon_cc_small_pin);
        markerZoom = getResources().getDrawable(R.drawable.icon_groupmarker);
        markerGps = getResources().getDrawable(R.drawable.icon_groupmarker);

        // Bounds are set once here because the loaded overlays reuse these Drawables directly.
        markerFP.setBounds(0, 0, markerFP.getIntrinsicWidth(), markerFP.getIntrinsicHeight());
        markerPD.setBounds(0, 0, markerPD.getIntrinsicWidth(), markerPD.getIntrinsicHeight());
        markerOP.setBounds(0, 0, markerOP.getIntrinsicWidth(), markerOP.getIntrinsicHeight());
        markerPP.setBounds(0, 0, markerPP.getIntrinsicWidth(), markerPP.getIntrinsicHeight());
        markerEV.setBounds(0, 0, markerEV.getIntrinsicWidth(), markerEV.getIntrinsicHeight());
        markerCC.setBounds(0, 0, markerCC.getIntrinsicWidth(), markerCC.getIntrinsicHeight());
        markerZoom.setBounds(0, 0, markerZoom.getIntrinsicWidth(), markerZoom.getIntrinsicHeight());
        markerGps.setBounds(0, 0, markerGps.getIntrinsicWidth(), markerGps.getIntrinsicHeight());

        // by default (in case the gps fails): centre the map on the default point
	    myMapController = mapView.getController();
	    // Zoom 7 is also the lowest level MapZoomedOutEvent allows.
	    myMapController.setZoom(7);
	    myMapController.setCenter(gpsPoint);
	    
	    // location listener
	    myLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        myLocationListener = new MyLocationListener();
        // A minimum time and distance of 0 ask for every fix. onResume calls this again with the
        // same listener, which replaces this registration rather than adding a second one.
        myLocationManager.requestLocationUpdates(
          LocationManager.GPS_PROVIDER, 
          0, 
          0, 				  
          myLocationListener
        );
	    
	    // wire up zoom controls functionality ! 
	    zoomControls.setVisibility(View.GONE);
      	zoomControls = (ZoomControls) this.findViewById(R.id.zoomcontrols);
      	// Each zoom button press also runs the auto-hide logic, so the controls stay up while they
      	// are in use.
      	zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              mapView.getController().zoomIn();
              AutoHideZoomControls();
          }
      	});		
      	zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	  mapView.getController().zoomOut();
              AutoHideZoomControls();
          }
      	});				
      	// The first launch opens the Info tab. Later launches restore the tab saved in onStop;
      	// with no stored value getPrefInt returns 0, which is the Search tab. The Share tab would
      	// open the share chooser again, so it restores as the Search tab.
      	if (HomeScreenSeenBefore()){
      		 int lnLastKnownTab=getPrefInt("LastKnownTab");
      		 SetTabTo(lnLastKnownTab==4 ? 0 : lnLastKnownTab);
      	} else {
      		//Set Default Screen is Tab Info ! 
      		 SetTabTo(2);
      	}

      	// Written after the tab choice above, so only the very first launch opens on the Info tab.
      	SetHomeScreenSeen();
        // Runs after SetTabTo, so even a restored Add tab opens with the instruction panel and the
        // zoomed-out notice hidden.
        SetVisibility_HowToAddInstruction(false);
        SetVisibility_ZoomedOutTooFarToAdd(false);
 	}
   	
   	/**
   	 * False until SetHomeScreenSeen has stored the flag, since getPrefBoolean defaults to false.
   	 */
   	private boolean HomeScreenSeenBefore() {
  	    boolean llRetVal=getPrefBoolean("HomeScreenSeenBefore");
  	    return llRetVal;
   	}
   	
   	private void SetHomeScreenSeen(){
   		setPrefBoolean("HomeScreenSeenBefore", true);
   	}
   	
   	/**
   	 * Read in onStop, which stores the flag only once DB.addTabClickedBeforeThisSession is true.
   	 */
   	private boolean AddTabClickedBefore() {
  	    boolean llRetVal=getPrefBoolean("AddTabClickedBefore");
  	    return llRetVal;
   	}
   	
   	private void SetAddTabClickedBefore(){
   		setPrefBoolean("AddTabClickedBefore", true);
   	}
   	   	   	
    /**
     * Inflates the options menu from R.layout.inditu_menu; applyMenuChoice handles its items.
     */
    public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.layout.inditu_menu, menu);
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// applyMenuChoice returns true for every item, so the superclass handler is never reached.
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}	
	
	/**
	 * Indexes 0 to 4 are Search, Add, Info, Help and Share; any other value changes nothing. Each
	 * case highlights one tab, writes DB.tabSelectedIndex (which searches, zoom handling and
	 * dragging all read) and sets the panels. Info, Help and Share also open their dialog or the
	 * share chooser each time they are chosen.
	 */
	public void SetTabTo(int tnTabIndex){ 
	      switch (tnTabIndex){
          case 0: // Tab Search
              imgTabBacground.setBackgroundResource(R.drawable.background_tab_search);
              cmdTab_Search.setBackgroundResource(R.drawable.tab_search_selected);
      	      cmdTab_Add.setBackgroundResource(R.drawable.tab_add);
      	      cmdTab_Info.setBackgroundResource(R.drawable.tab_info);
      	      cmdTab_Help.setBackgroundResource(R.drawable.tab_help);
      	      cmdTab_Share.setBackgroundResource(R.drawable.tab_share);
      	    	DB.tabSelectedIndex=0;
              setVisibility_MarkerBar(false);
              SetVisibility_HowToAddInstruction(false);
              SetVisibility_ZoomedOutTooFarToAdd(false);

              break;
          case 1: // Tab Add
              imgTabBacground.setBackgroundResource(R.drawable.background_tab_add);
              cmdTab_Search.setBackgroundResource(R.drawable.tab_search);
      	      cmdTab_Add.setBackgroundResource(R.drawable.tab_add_selected);
      	      cmdTab_Info.setBackgroundResource(R.drawable.tab_info);
      	      cmdTab_Help.setBackgroundResource(R.drawable.tab_help);
      	      cmdTab_Share.setBackgroundResource(R.drawable.tab_share);
      	    	DB.tabSelectedIndex=1;
      	    	// onStop reads this session flag to store, once and for good, that the Add tab has
      	    	// been used.
      	    	DB.addTabClickedBeforeThisSession=true;
          	    setVisibility_MarkerBar(true);
          	    SetVisibility_HowToAddInstruction(true);
          	    myMapController = mapView.getController();
          	    // Zoom 20 is above the level-17 threshold for adding. The zoom poll picks up the
          	    // change and keeps the marker bar visible through MapZoomedInEvent.
          	    myMapController.setZoom(20);

              break;
          case 2: // Tab Info
              imgTabBacground.setBackgroundResource(R.drawable.background_tab_info);
              cmdTab_Search.setBackgroundResource(R.drawable.tab_search);
      	      cmdTab_Add.setBackgroundResource(R.drawable.tab_add);
      	      cmdTab_Info.setBackgroundResource(R.drawable.tab_info_selected);
      	      cmdTab_Help.setBackgroundResource(R.drawable.tab_help);
      	      cmdTab_Share.setBackgroundResource(R.drawable.tab_share);
      	    	DB.tabSelectedIndex=2;
      	    	// Hiding the marker bar also hides the how-to-add instruction.
      	    	setVisibility_MarkerBar(false);  
          	    setVisibility_MarkerBar(false);
          	    SetVisibility_ZoomedOutTooFarToAdd(false);
              ShowDialog_Info();
              break;
          case 3: // Tab Help
              imgTabBacground.setBackgroundResource(R.drawable.background_tab_help);
              cmdTab_Search.setBackgroundResource(R.drawable.tab_search);
      	      cmdTab_Add.setBackgroundResource(R.drawable.tab_add);
      	      cmdTab_Info.setBackgroundResource(R.drawable.tab_info);
      	      cmdTab_Help.setBackgroundResource(R.drawable.tab_help_selected);
      	      cmdTab_Share.setBackgroundResource(R.drawable.tab_share);
      	    	DB.tabSelectedIndex=3;
              setVisibility_MarkerBar(false);
              SetVisibility_HowToAddInstruction(false);
              SetVisibility_ZoomedOutTooFarToAdd(false);
				ShowDialog_Help();
				break;
          case 4: // Tab Share 
              imgTabBacground.setBackgroundResource(R.drawable.background_tab_share);
              cmdTab_Search.setBackgroundResource(R.drawable.tab_search);
      	      cmdTab_Add.setBackgroundResource(R.drawable.tab_add);
      	      cmdTab_Info.setBackgroundResource(R.drawable.tab_info);
      	      cmdTab_Help.setBackgroundResource(R.drawable.tab_help);
      	      cmdTab_Share.setBackgroundResource(R.drawable.tab_share_selected);
      	    	DB.tabSelectedIndex=4;
              setVisibility_MarkerBar(false);
              SetVisibility_HowToAddInstruction(false);
              SetVisibility_ZoomedOutTooFarToAdd(false);
					launchShareApp();
				break;
	      }
	}
	
	//applyMenuChoice 
	private boolean applyMenuChoice(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuItem_refresh:
				// Clears every overlay, including a pin still awaiting confirmation, before
				// reloading spots for the current view.
				mapView.getOverlays().clear();
				LoadParkingsForCurrentSearch();										
				break;
				
			case R.id.menuItem_GPS:
				cmdGpsClicked();
				break;
	
			case R.id.menuItem_Satelite:
				// The item title names the mode the next tap switches to.
				if (mapView.isSatellite()) {
					mapView.setSatellite(false);
					item.setTitle("Satelite");
				} else {
					mapView.setSatellite(true);
					item.setTitle("Map");
				}
				break;

			case R.id.menuItem_Search:
				// performClick runs the tab button's own listener, so the menu and the tab bar
				// share one path.
				cmdTab_Search.performClick();
			    break;

			case R.id.menuItem_Add:
				cmdTab_Add.performClick();
			    break;

			case R.id.menuItem_PrivacyPolicy:
				String lcTitle="Privacy policy";
				// Html.fromHtml followed by toString drops the markup, so the dialog receives
				// plain text with the paragraph breaks only.
				String lcDescription= Html.fromHtml("<p>The privacy policy explains what information is collected, used and shared with respect to your use of the application <b>ZenlaRex</b>, " +
						"so you can make an informed decision about using <b>ZenlaRex</b>. By using <b>ZenlaRex</b> you declare that you are 18 years old or older and consent to the privacy practices described in this policy. " +
						"The parking spaces shown by this application <b>ZenlaRex</b> are from information shared by other users of this application and the developer does not guarantee that they are genuine.</p>" +
						"<p>Information collected by the <b>ZenlaRex</b></p>" +
						"<p>No personal information is collected. <b>ZenlaRex</b> automatically collects only anonymous information about selected recent parking spaces in order to enhance the user experience and improve service." +
						" Information collected: geographic co-ordinates of parking space, selected type of parking (free, paid, off peak), duration, date and time.</p>" +
						"").toString();
				Dialog_PrivacyPolicy privacyPolicyPopup = new Dialog_PrivacyPolicy(this.mapView.getContext(), lcTitle, lcDescription);
				privacyPolicyPopup.show();
				break;

			case R.id.menuItem_Disclaimer:
				lcTitle="Disclaimer";
				lcDescription= Html.fromHtml("<p>The information contained in this application and the associated website is for general information purposes only. The information is provided by other users of this application and while we endeavour to" +
						" keep the information up to date and correct, we make no representations or warranties of any kind, express or implied, about the completeness, accuracy, reliability, suitability or availability " +
						"with respect to the information on the application of linked website for any purpose. Any reliance you place on such information is therefore strictly at your own risk.</p>" +
						"<p>In no event will we be liable for any loss or damage including without limitation, indirect or consequential loss or damage, or any loss or damage whatsoever arising from loss of data or " +
						"profit arises out of, or in connection with, the use of this application.</p>" +
						"<p>Through this application you are able to link to other websites which are not under the control of the developer. We have no control over the nature, content and availability of those sites. " +
						"The inclusion of any links does not necessarily imply a recommendation or endorse the views expressed within them.</p>" +
						"<p>Every effort is made to keep the application up and running smoothly. However the developer takes no responsibility for, and will not be liable for, the data contained within the " +
						"application being temporarily unavailable due to technical issues beyond our control.</p>" +
						"").toString();
				Dialog_Disclaimer disclaimerPopup = new Dialog_Disclaimer(this.mapView.getContext(), lcTitle, lcDescription);
				disclaimerPopup.show();
				break;						
	
			case R.id.menuItem_Share:
				launchShareApp();
				break;
				
			case R.id.menuItem_ShowAllMessages:
				// Clears the "don't show again" choice, so the next request to show the how-to-add
				// instruction succeeds.
				SharedPreferences preferences = getSharedPreferences(DB.PREF_FILE_NAME, MODE_PRIVATE);
        		SharedPreferences.Editor editor = preferences.edit();
        		editor.putBoolean("DontShowAgain_HowToAddInstruction", false);
        		editor.commit();	   		
        		   
        		break;
		}
		return true;
	}

	/**
	 * Returning true consumes the event, so it reaches the map only through the direct
	 * onTouchEvent call below.
	 */
	public boolean onTouch(View v, MotionEvent event) {
	    
	    // show the zoomControls when we touch the screen:
	    zoomControls.setVisibility(View.VISIBLE);
	    // autohide the zoom controls:
	    AutoHideZoomControls();

	    // pass the event on to the MapView itself so it still pans and zooms
	    v.onTouchEvent(event);
	    v.setOnTouchListener( this );	    
	    return true;
	}

	/**
	 * The 5000 ms timer is started only when it is not already counting, so repeated touches
	 * within that window don't restart it; they just keep the controls visible.
	 */
	private void AutoHideZoomControls() {
		if (autoHideZoomControls_countDownTimer.stillCountingDown()){
			zoomControls.setVisibility(View.VISIBLE);
		} else {
			autoHideZoomControls_countDownTimer.start();
		}
	}
	/**
	 * Sends a plain-text share through the system chooser, so the user picks the target app each
	 * time.
	 */
	private void launchShareApp() {  
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, "ZenlaRex\nFind and share parking spaces near you.\nDownload for free from Android Market.");
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Great Post");
	    startActivity(Intent.createChooser(shareIntent, "Share..."));
	}
	
	/**
	 * The how-to-add instruction always follows the marker bar, though
	 * SetVisibility_HowToAddInstruction can still keep it hidden.
	 */
	private void setVisibility_MarkerBar(boolean tlVisible){
		if (tlVisible){
			layMarkerBars.setVisibility(View.VISIBLE);
			SetVisibility_HowToAddInstruction(true);
		} else {
			layMarkerBars.setVisibility(View.GONE);
			SetVisibility_HowToAddInstruction(false);
		}
	}

	/**
	 * Stores the choice in DB.showZoomedOutTooFarToAdd and shows or hides the panel that says the
	 * map is too far out to add a spot.
	 */
	private void SetVisibility_ZoomedOutTooFarToAdd(boolean tlVisible){
		DB.showZoomedOutTooFarToAdd=tlVisible;
		LinearLayout layZoomedOutTooFarToAdd = (LinearLayout) findViewById(R.id.layZoomedOutTooFarToAdd);
	
		// Verify if parking can be added or not 
		if (DB.showZoomedOutTooFarToAdd)
			layZoomedOutTooFarToAdd.setVisibility(View.VISIBLE);
		else
			layZoomedOutTooFarToAdd.setVisibility(View.GONE);
	}

	/**
	 * A stored "don't show again" overrides the request: with it set, even true hides the panel.
	 * The result is kept in DB.showHowToAddInstruction.
	 */
	private void SetVisibility_HowToAddInstruction(boolean tlVisible){
		boolean llDontShowAgain_HowToAddInstruction = getSharedPreferences(DB.PREF_FILE_NAME, MODE_PRIVATE).getBoolean("DontShowAgain_HowToAddInstruction", false);
		
		if (llDontShowAgain_HowToAddInstruction)
			DB.showHowToAddInstruction=false;
		else
			DB.showHowToAddInstruction=tlVisible;
		
		LinearLayout layHowToAddInstruction = (LinearLayout) findViewById(R.id.layHowToAddInstruction);
	
		// Show or hide the how-to-add instruction 
		if (DB.showHowToAddInstruction)
			layHowToAddInstruction.setVisibility(View.VISIBLE);
		else
			layHowToAddInstruction.setVisibility(View.GONE);
	}
	
	private void buildAlertMessageNoGps() {
        // Not cancelable, so Back can't dismiss it; only Yes, which opens the location settings
        // screen, or No closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
               .setCancelable(false)
               .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                   		Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
	                    startActivity(myIntent);
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                   }
               });
        final AlertDialog alert = builder.create();
        alert.show();
    }

	private void ShowDialog_Info(){		
		Dialog_Info infoPopup = new Dialog_Info(this);
		infoPopup .show();
	}

	private void ShowDialog_Help(){		
		Dialog_Help helpPopup = new Dialog_Help(this);
		helpPopup .show();
	}
	//Show Dialog_LostConnection
	public void ShowDialog_LostConnection(){
		Dialog_LostConnection lostConnectionPopup  = new Dialog_LostConnection(this);
		lostConnectionPopup.show();
	}

	/**
	 * Called after a type button adds a pin: marks adding mode, hides the marker bar and shows
	 * save/cancel.
	 */
	private void SetParkingPointAddedMode(){
		isParkingPointAdding = true;
	    setVisibility_MarkerBar(false);
		layConfirm.setVisibility(View.VISIBLE);	
	}
	//Load Parking for Current search 
	private void LoadParkingsForCurrentSearch(){
	   	ParkingGrouped loParkingGrouped = new ParkingGrouped();

		if (txtSearch.getText().toString().equals(""))
		{
			DB.lastSearched_LatitudeCentre = mapView.getMapCenter().getLatitudeE6()/1E06;
			DB.lastSearched_LongitudeCentre = mapView.getMapCenter().getLongitudeE6()/1E06;
		}
		
		//Set Cluster Latitude and Longitude for Current ZoomLevel 
		double value_latitude  =  1/DB.maxOnScreenClustersVertically  * mapView.getLatitudeSpan();
		DB.lastSearched_ClusterLatitudeSpan = value_latitude/ 1E06;
		double value_longitude =  1/DB.maxOnScreenClustersHorizontally  * mapView.getLongitudeSpan();
		DB.lastSearched_ClusterLongitudeSpan = value_longitude/ 1E06;
		
		// Switching at 19 means close zoom levels show real spots while wider views show clusters.
		if (mapView.getZoomLevel()<19)
			loParkingGrouped.SearchGroupedView(DB.lastSearched_LatitudeCentre, DB.lastSearched_LongitudeCentre, DB.lastSearched_Radius, DB.lastSearched_ClusterLatitudeSpan, DB.lastSearched_ClusterLongitudeSpan, DB.chkFP_checked, DB.chkPD_checked, DB.chkOP_checked, DB.chkPP_checked, DB.chkEV_checked, DB.chkCC_checked);
		else		    	
			loParkingGrouped.SearchForParkingNear(DB.lastSearched_LatitudeCentre, DB.lastSearched_LongitudeCentre, DB.chkFP_checked, DB.chkPD_checked, DB.chkOP_checked, DB.chkPP_checked, DB.chkEV_checked, DB.chkCC_checked, DB.lastSearched_Radius);
		
		if (DB.errorLostConnection)
			ShowDialog_LostConnection();
		else
			showOverlays();	   			
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Polling and GPS updates run only while the activity is resumed; onPause removes them.
		zoomHandler.postDelayed(zoomChecker, zoomCheckingDelay);
		myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, myLocationListener);
	}
	
	@Override 
	public void onPause()
	{
		super.onPause();
		// Stops both background sources while the screen is not visible; onResume restarts them.
		zoomHandler.removeCallbacks(zoomChecker);
		myLocationManager.removeUpdates(myLocationListener);
	}
	
	@Override
	public void onStop(){
	   super.onStop();
	   setPrefInt("LastKnownTab",  DB.tabSelectedIndex);
	   boolean llAddTabClickedBefore=AddTabClickedBefore();
	   
	   if (!llAddTabClickedBefore){
		   if (DB.addTabClickedBeforeThisSession)
			   SetAddTabClickedBefore();
	   }
	}
	
	// TIMER action by handler - if Zoom-In / Zoom-Out action is detected
	private Runnable zoomChecker = new Runnable() {
		// Compares the live zoom with lastZoomLevel; an unchanged zoom fires no event. Removing
		// pending callbacks before reposting keeps exactly one check queued, which makes the loop
		// repeat every 125 ms until onPause removes it.
		public void run() {
			int lnCurrentZoomLevel = mapView.getZoomLevel();
			
			if(lnCurrentZoomLevel > lastZoomLevel){
				MapZoomedInEvent(lnCurrentZoomLevel);
			}else if(lnCurrentZoomLevel < lastZoomLevel){
				MapZoomedOutEvent(lnCurrentZoomLevel);
			}
			zoomHandler.removeCallbacks(zoomChecker);
			zoomHandler.postDelayed(zoomChecker, zoomCheckingDelay);
		}
	};
	
	private Runnable autoCloseDialogChecker  = new Runnable() {
		// Hides the result panel and resets it so the results text is hidden and the OK text is
		// shown for next time.
		public void run() {
			txtShowResults.setVisibility(View.GONE);
			txtNoResultsOK.setVisibility(View.VISIBLE);
			laySearchResult.setVisibility(View.GONE);
			autoCloseDialogHandler.removeCallbacks(autoCloseDialogChecker );
		}
	};
	
	/**
	 * Schedules the result panel to close 4000 ms later.
	 */
	public void AutoCloseDialog_Initiate(){
		autoCloseDialogHandler.postDelayed(autoCloseDialogChecker, autoCloseDialogCheckingDelay);
	}

	//Zoom Map 
	private void MapZoomedInEvent(int tnZoomLevel){
	      
    	if (!isParkingPointAdding){
    	//Only for Tab Add
    	if (DB.tabSelectedIndex==1){
    	    // Zoom 17 matches the level that dragging in SitesOverlay and cmdSaveClicked require.
    	    if (mapView.getZoomLevel()>=17 ){
    	    	setVisibility_MarkerBar(true);
    	    	DB.showZoomedOutTooFarToAdd=false;
    	    	SetVisibility_ZoomedOutTooFarToAdd(false);
    	    }else{
    	    	setVisibility_MarkerBar(false);
    	    	DB.showZoomedOutTooFarToAdd=true;
        		SetVisibility_ZoomedOutTooFarToAdd(true);            		
    	    	
    	    }
    	    
    	}else{
    	    	setVisibility_MarkerBar(false);
    	    	DB.showZoomedOutTooFarToAdd=false;
        		SetVisibility_ZoomedOutTooFarToAdd(false);            		
    	    	
    	    }
		}
    		
	   	LoadParkingsForCurrentSearch();

	   	// Recording the level lets the next poll detect only further changes.
	   	lastZoomLevel=tnZoomLevel;
	 }
	
	//Zoom Map out 
	private void MapZoomedOutEvent(int tnZoomLevel){
		// Clamps zoom-out at 7. Example: reaching 6 sets the map back to 7 and records 7, so the
		// next poll sees no change and fires no event.
		if (tnZoomLevel< 7) {
			tnZoomLevel=7;
			mapView.getController().setZoom(tnZoomLevel);
			mapView.invalidate();
		}
		
     	if (!isParkingPointAdding){
			//Only for Tab Add
			if (DB.tabSelectedIndex==1){
				// Same Add-tab rule as MapZoomedInEvent: the marker bar at 17 or more, the
				// zoomed-out notice below.
				if (mapView.getZoomLevel()>=17 ){
					setVisibility_MarkerBar(true);
					DB.showZoomedOutTooFarToAdd=false;
					SetVisibility_ZoomedOutTooFarToAdd(false);
				}else{	
					setVisibility_MarkerBar(false);
					DB.showZoomedOutTooFarToAdd=true;
					SetVisibility_ZoomedOutTooFarToAdd(true);
				}
			}else{	
		    	setVisibility_MarkerBar(false);
		    	DB.showZoomedOutTooFarToAdd=false;
		    	SetVisibility_ZoomedOutTooFarToAdd(false);
			}    	    
		}
		mapView.invalidate();
	   	LoadParkingsForCurrentSearch();

	   	lastZoomLevel = tnZoomLevel;
	}

	//cmdGps
	protected void cmdGpsClicked() {
		try {
			ParkingGrouped loParkingGrouped = new ParkingGrouped();
			CenterLocation(gpsPoint);
			
			// Converts microdegrees to degrees for the shared search centre.
			DB.lastSearched_LatitudeCentre=gpsPoint.getLatitudeE6()/1E06;
			DB.lastSearched_LongitudeCentre=gpsPoint.getLongitudeE6()/1E06;
			
			//Set Cluster Latitude and Longitude for Current ZoomLevel 
			double value_latitude  =  1/DB.maxOnScreenClustersVertically  * mapView.getLatitudeSpan();
			DB.lastSearched_ClusterLatitudeSpan = value_latitude/ 1E06;
			double value_longitude =  1/DB.maxOnScreenClustersHorizontally  * mapView.getLongitudeSpan();
			DB.lastSearched_ClusterLongitudeSpan = value_longitude/ 1E06;
			    			
			loParkingGrouped.SearchGroupedView(DB.lastSearched_LatitudeCentre, DB.lastSearched_LongitudeCentre, DB.lastSearched_Radius, DB.lastSearched_ClusterLatitudeSpan, DB.lastSearched_ClusterLongitudeSpan, true, true, true, true, true, true);
			showOverlays();	    			
			
		} catch (Exception ex) {
		    Log.e("ERROR FOUND", "Message:" + ex.getMessage());
		}
		 
	}
	//cmdSaveClicked 
	protected void cmdSaveClicked() {	
	    layConfirm.setVisibility(View.GONE);	
	    // The flag is cleared before the check below, so that check always passes. Saving happens
	    // only on the Add tab at zoom 17 or more; otherwise the confirm bar just closes and
	    // nothing is stored.
	    isParkingPointAdding=false;
	    if (DB.tabSelectedIndex==1){
    	    if (mapView.getZoomLevel()>=17 ){
    	    	if (!isParkingPointAdding){
    	    		setVisibility_MarkerBar(true);
    	    	    //Add New Parking on Database ! 
        	    	addParking_ToDatabase(oLastAddedParking);  
        	    	
        	    	//Refresh Point
        	        oLastAddedSitesOverlay.setDragImageToSmall(oLastAddedParking.getParkingTypeID());
        	        
        	        mapView.invalidate();
    	    	}
    	    }
	   }		
	   
	}

	//Add New Parking on Database
	private void addParking_ToDatabase(Parking toParking) {
		// The user ID comes from the stored "userID" preference, 0 when none is stored, not from
		// the DB.userID set on the pin.
		int lnUserID=getSharedPreferences(DB.PREF_FILE_NAME, MODE_PRIVATE).getInt("userID", 0);
		
		toParking.addParking(toParking, lnUserID);

	}
	//cmdCancelClicked
	protected void cmdCancelClicked() {
		// Removes oLastAddedOverlayItem from the items of oLastAddedSitesOverlay, the most
		// recently built overlay with valid coordinates. It then restores the marker bar when the
		// Add tab is at zoom 17 or more.
		layConfirm.setVisibility(View.GONE);	
		oLastAddedSitesOverlay.removeLastAddedOverlay();
		isParkingPointAdding=false;
	    if (DB.tabSelectedIndex==1){
    	    if (mapView.getZoomLevel()>=17 ){
    	    	if (!isParkingPointAdding){
    	    		setVisibility_MarkerBar(true);
    	    	}
    	    }	
		}
	}
	//cmdClose_HowToAddInstructionClicked
	protected void cmdClose_HowToAddInstructionClicked() {
		// Hides the instruction, then stores the checkbox state as the "don't show again"
		// preference read by SetVisibility_HowToAddInstruction.
		SetVisibility_HowToAddInstruction(false);	
		CheckBox chkDontShowAgain_HowToAddInstruction=(CheckBox)findViewById(R.id.chkDontShowAgain_HowToAddInstruction);
		//Store Value for Checkbox Status ! 
		SharedPreferences preferences = getSharedPreferences(DB.PREF_FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("DontShowAgain_HowToAddInstruction", chkDontShowAgain_HowToAddInstruction.isChecked());
		editor.commit();
	}
	
	// Search Method
	private void Search(String tcSearch){
		// Zooming to 17 first means the spans read below are those of the zoomed-in view.
		myMapController.setZoom(17);
		// When geocoding finds nothing, PositionMapTo returns (0,0), so the search centre becomes
		// 0,0.
		GeoPoint oGeoPoint = PositionMapTo(tcSearch);
		DB.lastSearched_LatitudeCentre=oGeoPoint.getLatitudeE6()/1E06;
		DB.lastSearched_LongitudeCentre=oGeoPoint.getLongitudeE6()/1E06;
		
		//Set Cluster Latitude and Longitude for Current ZoomLevel 
		double value_latitude  =  1/DB.maxOnScreenClustersVertically  * mapView.getLatitudeSpan();
		DB.lastSearched_ClusterLatitudeSpan = value_latitude/ 1E06;
		double value_longitude =  1/DB.maxOnScreenClustersHorizontally  * mapView.getLongitudeSpan();
		DB.lastSearched_ClusterLongitudeSpan = value_longitude/ 1E06;
		    			
		// The dialog opens after the centre and spans are stored in DB, so it can work from them.
		Dialog_Search searchPopup = new Dialog_Search(this);
		searchPopup .show();
	}

	/**
	 * Same setup as Search, but runs the grouped query straight away with all six types on instead
	 * of opening the filter dialog.
	 */
	private void Search_WithoutFilter(String tcSearch){	
		myMapController.setZoom(17);
		GeoPoint oGeoPoint = PositionMapTo(tcSearch);
		DB.lastSearched_LatitudeCentre=oGeoPoint.getLatitudeE6()/1E06;
		DB.lastSearched_LongitudeCentre=oGeoPoint.getLongitudeE6()/1E06;
		
		//Set Cluster Latitude and Longitude for Current ZoomLevel 
		double value_latitude  =  1/DB.maxOnScreenClustersVertically  * mapView.getLatitudeSpan();
		DB.lastSearched_ClusterLatitudeSpan = value_latitude/ 1E06;
		double value_longitude =  1/DB.maxOnScreenClustersHorizontally  * mapView.getLongitudeSpan();
		DB.lastSearched_ClusterLongitudeSpan = value_longitude/ 1E06;

		ParkingGrouped loParkingGrouped = new ParkingGrouped();			
		loParkingGrouped.SearchGroupedView(DB.lastSearched_LatitudeCentre, DB.lastSearched_LongitudeCentre, DB.lastSearched_Radius, DB.lastSearched_ClusterLatitudeSpan, DB.lastSearched_ClusterLongitudeSpan, true, true, true, true, true, true);
		if (DB.errorLostConnection)
			ShowDialog_LostConnection();
		else
			showOverlays();	   			
	    	
	}

	// SHOW Overlay (Icons, Maker)
	public void showOverlays() {

    	// Rebuilds the map from DB.aParkings. Entries of types 1 to 6 are copied into a Parking
    	// and drawn with that type's small pin; any other type is drawn through the ParkingGrouped
    	// constructor with the group marker, so its count can be drawn. The GPS marker goes last.
    	// Any exception stops the rebuild part-way with no message.
    	Parking oParking;
    	
		// Clearing first removes every earlier overlay, a pending new pin included.
		mapView.getOverlays().clear();
		try {
			for (ParkingGrouped oParkingGrouped : DB.aParkings) {   	
				oParking = new Parking();
					
				oParking.setParkingID(oParkingGrouped.getParkingID());

				oParking.setParkingTypeID(oParkingGrouped.getParkingTypeID());
				oParking.setLatitude(oParkingGrouped.getLatitude());
				oParking.setLongitude(oParkingGrouped.getLongitude());

				if (oParkingGrouped.getParkingTypeID()==1){
					mapView.getOverlays().add(new SitesOverlay(markerFP, oParking));
				}else if (oParkingGrouped.getParkingTypeID()==2){
					mapView.getOverlays().add(new SitesOverlay(markerPD, oParking));
				}else if (oParkingGrouped.getParkingTypeID()==3){
					mapView.getOverlays().add(new SitesOverlay(markerOP, oParking));
				}else if (oParkingGrouped.getParkingTypeID()==4){
					mapView.getOverlays().add(new SitesOverlay(markerPP, oParking));
				}else if (oParkingGrouped.getParkingTypeID()==5){
					mapView.getOverlays().add(new SitesOverlay(markerEV, oParking));
				}else if (oParkingGrouped.getParkingTypeID()==6){
					mapView.getOverlays().add(new SitesOverlay(markerCC, oParking));
				}else
					
					mapView.getOverlays().add(new SitesOverlay(markerZoom, oParkingGrouped));
			}
			addGpsPositionOverlay();
			mapView.invalidate();
		} catch (Exception ex) {
			return;
		}
	}
	
    /**
     * ID 0 with type 0 keeps this marker from being recorded as the pending pin or being dragged.
     */
    private void addGpsPositionOverlay(){
		//marker for the current gps position
		Parking loGpsPositioner=new Parking();
		loGpsPositioner.setLatitude(gpsPoint.getLatitudeE6()/1E06);
		loGpsPositioner.setLongitude(gpsPoint.getLongitudeE6()/1E06);
		loGpsPositioner.setParkingID(0);
		loGpsPositioner.setParkingTypeID(0);
		loGpsPositioner.setUserID(0); 
		mapView.getOverlays().add(new SitesOverlay(markerGps, loGpsPositioner));
    }
    
	//GeoPoint from latitude & longitude 
	private GeoPoint getPoint(double lat, double lon) {
		// Degrees to microdegrees, truncated toward zero: 53.4808 gives 53480800.
		return (new GeoPoint((int) (lat * 1E06), (int) (lon * 1E06)));
	}
	//localization of Center of MAP 
	private void CenterLocation(GeoPoint centerGeoPoint) {
		try {
			// animateTo pans smoothly; any exception is ignored and the map stays where it is.
			myMapController.animateTo(centerGeoPoint);	
		}
		catch (Exception ex) {
			// Ignore; okay if no center found for an address
		}
	}

	//ZoomTo Results searched
	public void ZoomToSearchResults() {
		// Fits the map to the spots in DB.aParkings. Entries with a latitude or longitude of
		// exactly 0 are skipped, and nothing happens when none remain.
		int lnFoundCount = 0;
 	
		int maxLatitude = Integer.MIN_VALUE;
		int minLatitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;
			 
		for (ParkingGrouped oParkingGroup : DB.aParkings) {
			if (Math.abs(oParkingGroup.getLatitude())>0&&Math.abs(oParkingGroup.getLongitude())>0){
					
				int lat = (int) (oParkingGroup.getLatitude() * 1E06);
				int lon = (int) (oParkingGroup.getLongitude() * 1E06);
					 
				maxLatitude = Math.max(lat, maxLatitude);
				minLatitude = Math.min(lat, minLatitude);
				maxLongitude = Math.max(lon, maxLongitude);
				minLongitude = Math.min(lon, minLongitude);
				lnFoundCount+=1;
			}
		}
		if (lnFoundCount>0){
			// Pads the box by 60%. Example: latitudes 53.40 to 53.50 span 100000 microdegrees and
			// ask for a span of 160000.
			double fitFactor = 1.6;
			mapView.getController().zoomToSpan((int) (Math.abs(maxLatitude - minLatitude) * fitFactor), (int) (Math.abs(maxLongitude - minLongitude) * fitFactor));
			// The midpoint sum stays within int range, since microdegree values never exceed
			// 180000000 in size.
			mapView.getController().animateTo(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
		}
	}

	//Reverse Geocoding (Get Address of Location according Latitude & Longitude 
	public String getAddressForLatitudeAndLongitude(double tnLatitude, double tnLongitude ) {
		// Returns the first match's address lines, each followed by a newline, or "" when nothing
		// is found or the lookup throws IOException.
		String lcRetVal="";
		
		// Going through GeoPoint truncates the coordinates to six decimal places before the
		// lookup.
		GeoPoint p =new GeoPoint((int) (tnLatitude * 1E06),(int) (tnLongitude * 1E06));
		  
		Geocoder geoCoder = new Geocoder(
		        getBaseContext(), Locale.getDefault());
		    try {
		        List<Address> addresses = geoCoder.getFromLocation(
		            p.getLatitudeE6() / 1E06, 
		            p.getLongitudeE6() / 1E06, 1);

		        if (addresses.size() > 0) {
		        	for (int i=0; i<=addresses.get(0).getMaxAddressLineIndex();i++)
		        		lcRetVal+=addresses.get(0).getAddressLine(i)+"\n";
		            return(lcRetVal);
		        }
		    }
		    catch (IOException e) {                 
		        e.printStackTrace();
		    } 		
		return(lcRetVal);
	}
	//Search by Text  
  	private GeoPoint PositionMapTo(String tcSearch) {
  		// Stays (0,0) unless geocoding finds a match; callers receive that point on failure.
  		GeoPoint loPoint =  new GeoPoint(0,0);
         
  		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
  		try {
  			// Asks for up to five matches but uses only the first. The map moves and the keyboard
  			// closes only on a match.
  			List<Address> addresses = geocoder.getFromLocationName(
  					tcSearch, 5);
  			if (addresses.size() > 0) {               
					loPoint = new GeoPoint(
						(int) (addresses.get(0).getLatitude() * 1E06),
						(int) (addresses.get(0).getLongitude() * 1E06));
					myMapController.animateTo(loPoint);
					mapView.invalidate();
					KeyboardHide();
  			}                    
  		} catch (IOException e) {
  			e.printStackTrace();
  		}
  		return (loPoint);
  	}

  	private void KeyboardHide() {
  		// The search field's window token identifies which window's keyboard to close.
  		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
  		imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
  	}
  	//Search by GPS position 
  	private GeoPoint PositionMapTo_CurrentGPSposition() {
  		// Returns a copy of gpsPoint after panning the map to it.
  		GeoPoint loRetVal =  new GeoPoint(gpsPoint.getLatitudeE6(),gpsPoint.getLongitudeE6());	                
  			myMapController.animateTo(loRetVal);
  			mapView.invalidate();
  			
  		return (loRetVal);
  	}
  	  	
	//MyLocationListener
	private class MyLocationListener implements LocationListener {
		/**
		 * Converts the fix to microdegrees. A fix whose latitude or longitude truncates to exactly
		 * 0 is ignored, and so is every fix during a drag.
		 */
		public void onLocationChanged(Location argLocation) {
				// keep the gps point fixed while a marker is being dragged
				if (!isDragMode) {
			    
					int lnLatitude = (int)(argLocation.getLatitude() * 1E06);
					int lnLongitude = (int)(argLocation.getLongitude() * 1E06);
					GeoPoint myGeoPoint = new GeoPoint(lnLatitude, lnLongitude);
				    
					if ((lnLatitude!=0)&&(lnLongitude!=0))
						gpsPoint=myGeoPoint;
				}
		}
		public void onProviderDisabled(String provider) { 
		    // required for interface, not used
		}	
		public void onProviderEnabled(String provider) {
		    // required for interface, not used
		}	
		public void onStatusChanged(String provider,
		                            int status, 
		                            Bundle extras) {
		    // required for interface, not used
		}
	}
	
	//SitesOverlay
	private class SitesOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * Backs createItem and size; populate must run after each change so the overlay re-reads
		 * it.
		 */
		public List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker=null;
		private Paint paint;
		/**
		 * The item being dragged; it is taken out of items until the drop, so the floating
		 * dragImage shows it instead.
		 */
		private OverlayItem inDrag=null;
		/**
		 * The shared ImageView R.id.drag, floated over the map during a drag.
		 */
		private ImageView dragImage=null;
		/**
		 * Half the drag image's width and height, so the image is centred on the finger position.
		 */
		private int xDragImageOffset=0;
		private int yDragImageOffset=0;
		/**
		 * Distance from the pin point to where the finger grabbed it; it keeps the pin from
		 * jumping when the drag starts.
		 */
		private int xDragTouchOffset;
		private int yDragTouchOffset;
		
		/**
		 * Default objects; draw reads oParkingGrouped's group size, and overlays built from a
		 * Parking keep the default-constructed one.
		 */
		Parking oParking = new Parking();
		ParkingGrouped  oParkingGrouped  = new ParkingGrouped ();

		
		/**
		 * Sets only the base marker and the text paint; no item is added.
		 */
		public SitesOverlay(Drawable marker) {
			super(marker);
			SetGroupSizeTextStyle();
		}
		
		/**
		 * Adds one item for the Parking when both coordinates pass DB's validity checks. Its title
		 * holds the parking ID and its snippet the type, which the touch code parses later. The
		 * drag image offsets are taken from the large pin for the type.
		 */
		public SitesOverlay(Drawable marker, Parking oParking) {
			super(marker);
	        this.marker=marker;
	        this.oParking=oParking;
			SetGroupSizeTextStyle();
	          	
			setDragImageToLarge(oParking.getParkingTypeID());

	        xDragImageOffset=dragImage.getDrawable().getIntrinsicWidth()/2;
	        yDragImageOffset=(int)(dragImage.getDrawable().getIntrinsicHeight()*0.5);

	        if (DB.isLatitudeValid(oParking.getLatitude())&&DB.isLongitudeValid(oParking.getLongitude())){
	        	GeoPoint point = new GeoPoint( 
	        			(int)(oParking.getLatitude()*1E06),
	        			(int)(oParking.getLongitude()*1E06));
	        	
	        	String lcParkingID=Integer.toString(oParking.getParkingID());
	        	String lcParkingTypeID=Integer.toString(oParking.getParkingTypeID());
	        	
	        	OverlayItem loOverlayItem= new OverlayItem(point, lcParkingID, lcParkingTypeID);
	        	
	        	// A Parking with ID 0 and a type is a new pin, recorded as the last added item. The
	        	// GPS marker built in addGpsPositionOverlay has ID 0 and type 0, so a refresh does
	        	// not put it in place of the pin that a later save stores.
	        	oLastAddedSitesOverlay=this;	        	
	        	items.add(loOverlayItem);
	        	
	        	// Only a new pin (ID 0, type above 0) becomes the pending item and the Parking
	        	// that save stores.
	        	if (lcParkingID.equals("0")&&(oParking.getParkingTypeID()>0)){
	        		oLastAddedOverlayItem=loOverlayItem;
	        		oLastAddedParking=oParking;
	        	}
	        }
	        mapView.invalidate();
	        // ItemizedOverlay needs populate after the list changes so it reads size and
	        // createItem again.
	        populate();
		}

		/**
		 * Same as the Parking constructor but keeps the ParkingGrouped, so draw can show its group
		 * size. An ID of 0 updates oLastAddedOverlayItem without any type check and leaves
		 * oLastAddedParking alone.
		 */
		public SitesOverlay(Drawable marker, ParkingGrouped oParkingGrouped) {
			super(marker);
			this.marker=marker;
			this.oParkingGrouped = oParkingGrouped;
			SetGroupSizeTextStyle();
			
			setDragImageToLarge(oParkingGrouped.getParkingTypeID());

			xDragImageOffset = dragImage.getDrawable().getIntrinsicWidth()/2;
			yDragImageOffset = (int)(dragImage.getDrawable().getIntrinsicHeight()*0.5);

			if (DB.isLatitudeValid(oParkingGrouped.getLatitude())&&DB.isLongitudeValid(oParkingGrouped.getLongitude())){
				GeoPoint point = new GeoPoint( 
						(int)(oParkingGrouped.getLatitude()*1E06),
						(int)(oParkingGrouped.getLongitude()*1E06));

				String lcParkingID=Integer.toString(oParkingGrouped.getParkingID());
				String lcParkingTypeID=Integer.toString(oParkingGrouped.getParkingTypeID());

				OverlayItem loOverlayItem= new OverlayItem(point, lcParkingID, lcParkingTypeID);

				oLastAddedSitesOverlay=this;	        	
				items.add(loOverlayItem);

				if (lcParkingID.equals("0"))
					oLastAddedOverlayItem=loOverlayItem;
			}
			mapView.invalidate();
			populate();
		}

		/**
		 * Called by populate for each index below size.
		 */
		protected OverlayItem createItem(int i) {
			return(items.get(i));
		}

		/**
		 * Does nothing when no pending item was recorded; otherwise drops it from this overlay's
		 * list and clears oLastAddedParking.
		 */
		public void removeLastAddedOverlay() {
			if (oLastAddedOverlayItem!=null) {
				items.remove(oLastAddedOverlayItem);
				populate();
				mapView.invalidate();
				oLastAddedParking=null;
			}
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Places the marker so its centre sits on the point. Always passing false for shadow
			// means no shadow is drawn.
			boundCenter(marker);
			super.draw(canvas, mapView, false);

			//Group Number ! 
			try{
				// Draws the count centred 5 px below the point; errors here are swallowed so the
				// marker still draws.
				if (oParkingGrouped.getGroupSize()>0){
					GeoPoint geoPoint = new GeoPoint(
							(int) (oParkingGrouped.getLatitude() * 1E06),
							(int) (oParkingGrouped.getLongitude() * 1E06));
					Projection projection = mapView.getProjection();
					Point point = new Point();
					projection.toPixels(geoPoint, point);
					String lcGroupSize = String.valueOf(oParkingGrouped.getGroupSize());
					canvas.drawText(lcGroupSize, point.x,point.y+5,paint);
				}
			}catch(Exception ex) { }

			// Every overlay draws the GPS indicator, so it is painted once per overlay on the map.
			DrawGpsPositionIndicator_PerimeterBorder(canvas);
			DrawGpsPositionIndicator_Perimeter(canvas);
			DrawGpsPositionIndicator_Centre(canvas);
		}

		/**
		 * Draws a 150 m ring round the GPS point. metersToEquatorPixels uses the scale at the
		 * equator, so the ring grows and shrinks with zoom. The pen bitmap is decoded on every
		 * call and drawn with its top-left corner 128 px above the point.
		 */
		private void DrawGpsPositionIndicator_PerimeterBorder(Canvas canvas){
			Point screenPts = new Point();
			mapView.getProjection().toPixels(gpsPoint, screenPts);
			Bitmap bmp = 
					BitmapFactory.decodeResource(getResources(),
					R.drawable.pen_purple);
			canvas.drawBitmap(bmp, screenPts.x,screenPts.y - 128, null);
			mPaintBorder = new Paint();
			mPaintBorder.setStyle(Paint.Style.STROKE);
			mPaintBorder.setAntiAlias(true);
			mPaintBorder.setColor(0xEE00D8FF);
			int radius = 	(int) mapView.getProjection().metersToEquatorPixels(150);
			canvas.drawCircle(screenPts.x, screenPts.y, radius, mPaintBorder);
		}

		//perimeter
		private void DrawGpsPositionIndicator_Perimeter(Canvas canvas){
			Point screenPts = new Point();
			mapView.getProjection().toPixels(gpsPoint, screenPts);
			Bitmap bmp = 
					BitmapFactory.decodeResource(getResources(),
					R.drawable.pen_purple);
			canvas.drawBitmap(bmp, screenPts.x,screenPts.y - 128, null);
			mPaintBorder = new Paint();
			mPaintBorder.setStyle(Paint.Style.FILL);
			mPaintBorder.setAntiAlias(true);
			mPaintBorder.setColor(0x10DEDEEF);//transparent
			int radius = 	(int) mapView.getProjection().metersToEquatorPixels(150);
			canvas.drawCircle(screenPts.x, screenPts.y, radius, mPaintBorder);
		}

		//CentreofPerimeter
		private void DrawGpsPositionIndicator_Centre(Canvas canvas){
			Point screenPts = new Point();
			mapView.getProjection().toPixels(gpsPoint, screenPts);
			Bitmap bmp = 
					BitmapFactory.decodeResource(getResources(),
					R.drawable.pen_purple);
			canvas.drawBitmap(bmp, screenPts.x,screenPts.y - 128, null);
			mPaintFill = new Paint();
			mPaintFill.setStyle(Paint.Style.FILL);
			mPaintFill.setAntiAlias(true);
			mPaintFill.setColor(0x7000D8FF);
			int radius_SolidBit = 10;
			canvas.drawCircle(screenPts.x, screenPts.y, radius_SolidBit, mPaintFill);
		}

		/**
		 * Draws a 150 m ring and a translucent fill together, both scaled with zoom.
		 */
		private void DrawGpsPerimeter_Scaled(Canvas canvas){
			Point screenPts = new Point();
			mapView.getProjection().toPixels(gpsPoint, screenPts);
			Bitmap bmp = 
					BitmapFactory.decodeResource(getResources(),
					R.drawable.pen_purple);
			canvas.drawBitmap(bmp, screenPts.x,screenPts.y - 128, null);

			mPaintBorder = new Paint();
			mPaintBorder.setStyle(Paint.Style.STROKE);
			mPaintBorder.setAntiAlias(true);
			mPaintBorder.setColor(0xEECD81C9);

			mPaintFill = new Paint();
			mPaintFill.setStyle(Paint.Style.FILL);
			mPaintFill.setColor(0x15CD81C9);

			int radius = 	(int) mapView.getProjection().metersToEquatorPixels(150);

			canvas.drawCircle(screenPts.x, screenPts.y, radius, mPaintBorder);
			canvas.drawCircle(screenPts.x, screenPts.y, radius, mPaintFill);
		}

		/**
		 * Uses a 150 px radius whatever the zoom, with a 10 px dot in the centre.
		 */
		private void DrawGpsPerimeter_FixedRadius(Canvas canvas){
			Point screenPts = new Point();
			mapView.getProjection().toPixels(gpsPoint, screenPts);
			Bitmap bmp = 
					BitmapFactory.decodeResource(getResources(),
					R.drawable.pen_purple);
			canvas.drawBitmap(bmp, screenPts.x,screenPts.y - 128, null);

			mPaintBorder = new Paint();
			mPaintBorder.setStyle(Paint.Style.FILL);
			mPaintBorder.setAntiAlias(true);
			mPaintBorder.setColor(0x10CD81C9);

			mPaintFill = new Paint();
			mPaintFill.setStyle(Paint.Style.FILL);
			mPaintFill.setAntiAlias(true);
			mPaintFill.setColor(0x10CD81C9);

			int radius = 	150;
			int radius_SolidBit = 10;
			canvas.drawCircle(screenPts.x, screenPts.y, radius, mPaintBorder);
			canvas.drawCircle(screenPts.x, screenPts.y, radius_SolidBit, mPaintFill);
		}

		/**
		 * White 16 px text centred on x, used for group counts.
		 */
		private void SetGroupSizeTextStyle(){
			paint = new Paint();
			paint.setDither(true);
			paint.setColor(Color.WHITE);
			paint.setTextSize(16);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		public int size() {
			return(items.size());
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {
			final int action = event.getAction();
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			boolean result = false;

			// Dragging needs the Add tab, zoom 17 or more, and a pin awaiting confirmation. Only
			// the new pin can move.
			if (action == MotionEvent.ACTION_DOWN) {
				if ((DB.tabSelectedIndex==1)&&(mapView.getZoomLevel()>=17)&&(isParkingPointAdding)){
					// isDragMode is set when a pin is hit and cleared after its drop below; GPS
					// fixes are ignored while it is true.
					for (OverlayItem item : items) {
						Point p = new Point(0, 0);

						if(IsOverlayItemMovable(item)){
							mapView.getProjection().toPixels(item.getPoint(), p);
							marker = getMarker(item) ;
							// hitTest takes the touch relative to the item's screen point.
							if (hitTest(item, marker, x-p.x, y-p.y)) {
								isDragMode=true;
								result = true;
								inDrag=item;
								items.remove(inDrag);
								// Taking the item out and repopulating hides the static pin, so
								// only the floating image shows during the drag.
								populate();

								// Offsets are zeroed first so the image lands exactly over the
								// pin, then set to the grab distance. Example: pin at (200,300),
								// touch at (210,290) gives offsets (10,-10).
								xDragTouchOffset=0;
								yDragTouchOffset=0;
								setDragImagePosition(p.x, p.y);
								dragImage.setVisibility(View.VISIBLE);
								xDragTouchOffset=x-p.x;
								yDragTouchOffset=y-p.y;
								break;
							}
						}
					}
				}
				else if (!isParkingPointAdding){
					for (OverlayItem item : items) {
						Point p = new Point(0, 0);

						mapView.getProjection().toPixels(item.getPoint(), p);
						marker = getMarker(item) ;
						if (hitTest(item, marker, x-p.x, y-p.y)) {

							// A positive ID is a real spot, so its details are loaded and shown.
							// An ID of 0 or less, as groups and the GPS marker carry, zooms in
							// instead.
							int lnParkingID=Integer.parseInt(item.getTitle());
							if (lnParkingID > 0) {
								Parking loParking= new Parking();
								loParking=loParking.Populate(lnParkingID);

								Dialog_ParkingDetails parkingDetailsPopup = new Dialog_ParkingDetails(mapView.getContext(), loParking);
								parkingDetailsPopup .show();
							}	else {
								int zoomLevel;
								// Example: at zoom 12 the map jumps to 15; at 16 it steps to 17.
								if (mapView.getZoomLevel()<15) {
									zoomLevel=15;
								}
								else{
									zoomLevel = 1 + mapView.getZoomLevel();
								}
								// Reloads before the zoom changes, and the zoom poll reloads again
								// once it sees the new level.
								LoadParkingsForCurrentSearch();
								mapView.getController().setZoom(zoomLevel);
								myMapController.animateTo(item.getPoint());
							}
							break;
						}
					}
				}
			}
			else if (action == MotionEvent.ACTION_MOVE && inDrag != null){
				if ((DB.tabSelectedIndex==1)&&(mapView.getZoomLevel()>=17)&&(isParkingPointAdding)){
					setDragImagePosition(x, y);
					result = true;
				}
			}else if (action == MotionEvent.ACTION_UP && inDrag != null){
				if ((DB.tabSelectedIndex==1)&&(mapView.getZoomLevel()>=17)&&(isParkingPointAdding)) {
					dragImage.setVisibility(View.GONE);

					// Removing the grab offset turns the finger position back into the pin
					// position. Example: with offsets (10,-10), a release at (250,350) drops the
					// pin at (240,360).
					GeoPoint pt = mapView.getProjection().fromPixels(x-xDragTouchOffset, y-yDragTouchOffset);
					OverlayItem toDrop = new OverlayItem(pt, inDrag.getTitle(), inDrag.getSnippet());

					items.add(toDrop);
					populate();
					// The dropped copy becomes the pending item, so cancel removes it and save
					// stores the updated coordinates.
					oLastAddedOverlayItem=toDrop;

					oLastAddedParking.setLatitude(pt.getLatitudeE6()/1E06);
					oLastAddedParking.setLongitude(pt.getLongitudeE6()/1E06);
					inDrag = null;
					result = true;
					isDragMode=false;
				}
			}

			return (result || super.onTouchEvent(event, mapView));
		}

		@SuppressWarnings("unused")
		private int getFlagResource(Context context, String name) {
			// Resolves a drawable by name in the app's package; getIdentifier gives 0 when no such
			// resource exists.
			final int resId = context.getResources().getIdentifier(name, "drawable", "com.ZenlaRex");
			return resId;
		}

		private void aParkings_RemoveGroup(OverlayItem toItem){
			// Finds the group at the item's coordinates through DB and removes it from
			// DB.aParkings.
			double lat=toItem.getPoint().getLatitudeE6() / 1E06F;
			double lon=  toItem.getPoint().getLongitudeE6() / 1E06F;

			ParkingGrouped loParkingGrouped_becomingObsolete = DB.aParkings_getParkingGrouped(lat, lon);
			DB.aParkings.remove(loParkingGrouped_becomingObsolete);
		}

		/**
		 * Types 1 to 6 get their large pin; any other type gets the group marker. The ImageView is
		 * looked up again on each call.
		 */
		public void setDragImageToLarge(int tnParkingTypeID){
			dragImage=(ImageView)findViewById(R.id.drag);

			if (tnParkingTypeID==1)
				dragImage.setImageResource(R.drawable.icon_fp_large_pin);
			else if(tnParkingTypeID==2)
				dragImage.setImageResource(R.drawable.icon_pd_large_pin);
			else if(tnParkingTypeID==3)
				dragImage.setImageResource(R.drawable.icon_op_large_pin);
			else if(tnParkingTypeID==4)
				dragImage.setImageResource(R.drawable.icon_pp_large_pin);
			else if(tnParkingTypeID==5)
				dragImage.setImageResource(R.drawable.icon_ev_large_pin);
			else if(tnParkingTypeID==6)
				dragImage.setImageResource(R.drawable.icon_cc_large_pin);
			else
				dragImage.setImageResource(R.drawable.icon_groupmarker);
		}

		/**
		 * Same mapping as setDragImageToLarge but with the small icons, used once a pin has been
		 * saved.
		 */
		public void setDragImageToSmall(int tnParkingTypeID){
			dragImage=(ImageView)findViewById(R.id.drag);

			if (tnParkingTypeID==1)
				dragImage.setImageResource(R.drawable.icon_fp_small);
			else if(tnParkingTypeID==2)
				dragImage.setImageResource(R.drawable.icon_pd_small);
			else if(tnParkingTypeID==3)
				dragImage.setImageResource(R.drawable.icon_op_small);
			else if(tnParkingTypeID==4)
				dragImage.setImageResource(R.drawable.icon_pp_small);
			else if(tnParkingTypeID==5)
				dragImage.setImageResource(R.drawable.icon_ev_small);
			else if(tnParkingTypeID==6)
				dragImage.setImageResource(R.drawable.icon_cc_small);
			else
				dragImage.setImageResource(R.drawable.icon_groupmarker);
		}

		private boolean IsOverlayItemMovable(OverlayItem item) {
			boolean llRetVal=false;
			// Only the new pin: groups and the GPS marker also have ID 0, but type 0.
			if (item.getTitle().equals("0")&&!item.getSnippet().equals("0")){
				llRetVal=true;
			}
			else llRetVal=false;

			return llRetVal;
		}

		/**
		 * Positions the image through its top-left margin: the finger position minus half the
		 * image and minus the grab offset. The layout params must be RelativeLayout params for the
		 * cast to succeed.
		 */
		private void setDragImagePosition(int x, int y){
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)dragImage.getLayoutParams();
			lp.setMargins(x-xDragImageOffset-xDragTouchOffset,
					y-yDragImageOffset-yDragTouchOffset, 0, 0);
			dragImage.setLayoutParams(lp);
		}

		/**
		 * Picks the full-size icon for the type that DB.getParking reports for the item's ID; it
		 * is used only for hit testing.
		 */
		private Drawable getMarker(OverlayItem item){
			Drawable oMarker;

			int lnParkingID=Integer.parseInt(item.getTitle());
			ParkingGrouped  loParkingGrouped=DB.getParking(lnParkingID);

			if (loParkingGrouped.getParkingTypeID()==1)
				oMarker = getResources().getDrawable(R.drawable.icon_fp);
			else if (loParkingGrouped.getParkingTypeID()==2)
				oMarker = getResources().getDrawable(R.drawable.icon_pd);
			else if (loParkingGrouped.getParkingTypeID()==3)
				oMarker = getResources().getDrawable(R.drawable.icon_op);
			else if (loParkingGrouped.getParkingTypeID()==4)
				oMarker = getResources().getDrawable(R.drawable.icon_pp);
			else if (loParkingGrouped.getParkingTypeID()==5)
				oMarker = getResources().getDrawable(R.drawable.icon_ev);
			else if (loParkingGrouped.getParkingTypeID()==6)
				oMarker = getResources().getDrawable(R.drawable.icon_cc);
			else
				oMarker = getResources().getDrawable(R.drawable.icon_groupmarker);

			return (oMarker);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = true;
		switch (keyCode) {
			// display map satellite view:
			case KeyEvent.KEYCODE_S:
				mapView.setSatellite(!mapView.isSatellite());
				break;
			// show zoom controls:
			case KeyEvent.KEYCODE_Z:
				mapView.displayZoomControls(true);
				break;
			default:
				retValue = super.onKeyDown(keyCode, event);
				break;
		}
		return retValue;
	}

	/**
	 * MapActivity requires this; no route is ever shown here.
	 */
	protected boolean isRouteDisplayed() {
		return(false);
	}
	
	/**
	 * Each getter reads DB.PREF_FILE_NAME in private mode and returns "", 0 or false when the key
	 * is absent.
	 */
	private String getPrefString(String tcPref) {
	    SharedPreferences preferences = getSharedPreferences(DB.PREF_FILE_NAME, MODE_PRIVATE);
	    String lcRetVal = preferences.getString(tcPref, "");
	    return (lcRetVal);
	}

	  private int getPrefInt(String tcPref) {
	    	SharedPreferences preferences = getSharedPreferences(DB.PREF_FILE_NAME, MODE_PRIVATE);
	    	int lnRetVal = preferences.getInt(tcPref, 0);
	    	return(lnRetVal);
	  }
	  
	  private boolean getPrefBoolean(String tcPref) {
		    	SharedPreferences preferences = getSharedPreferences(DB.PREF_FILE_NAME, MODE_PRIVATE);
		    	boolean llRetVal = preferences.getBoolean(tcPref, false);
		    	return(llRetVal);
		}
		  
	  /**
	   * Each setter writes with commit, which stores the value to disk before returning.
	   */
	  private void setPrefBoolean(String tcPref,boolean tlValue) {
		SharedPreferences preferences = getSharedPreferences(DB.PREF_FILE_NAME, MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putBoolean(tcPref, tlValue);
	    editor.commit();
	  }
	  
	  private void setPrefInt(String tcPref,int tnValue) {
	    SharedPreferences preferences = getSharedPreferences(DB.PREF_FILE_NAME, MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putInt(tcPref, tnValue);
	    editor.commit();
	  }

	  private void setPrefString(String tcPref,String tcValue) {
	    SharedPreferences preferences = getSharedPreferences(DB.PREF_FILE_NAME, MODE_PRIVATE);
	    SharedPreferences.Editor editor;
	    editor = preferences.edit();
	    editor.putString(tcPref, tcValue);
	    editor.commit();
	  }
				
}
