/*
 * Holds one parking spot (ID, type ID, user ID, coordinates) and the helpers around it: mapping
 * type IDs to labels, two-letter codes and icons, and loading web service replies into the shared
 * list DB.aParkings. The fetch methods (ReadParking(), ReadParkings, ReadAllParkings and the two
 * searches) call DB.CallWebService and pass the text to ReadParkings_JsonString. That method
 * clears DB.aParkings and refills it from the JSON array, sending each element through ReadParking
 * and then ParkingGrouped.Populate. Populate(int) later reads that same list, so it only sees what
 * the last fetch loaded. The reading methods build new Parking objects rather than changing this
 * one.
 */
package com.ZenlaRex;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Parking {

	private int _ParkingID;

	/**
	 * Type IDs 1 to 6 are the ones the label, code and icon methods below know; a newly built
	 * Parking has 0 here.
	 */
	private int _ParkingTypeID;
	private int _UserID;
	private double _Latitude;
	private double _Longitude;

	public int getParkingID() { return _ParkingID; }
	public int getParkingTypeID() { return _ParkingTypeID; }
	public int getUserID() { return _UserID; }

	public double getLatitude() { return _Latitude; }
	public double getLongitude() { return _Longitude; }

	public void setParkingID(int value) { _ParkingID = value; }
	public void setParkingTypeID(int value) { _ParkingTypeID = value; }
	public void setUserID(int value) { _UserID = value; }
	public void setLatitude(double value) { _Latitude = value; }
	public void setLongitude(double value) { _Longitude = value; }

	public String toString() {
		// Only the coordinates, joined by two spaces, e.g. 51.5 and -0.12 give "51.5  -0.12"; ID,
		// type and user are left out.
		String lcRetVal = String.valueOf(getLatitude()) + "  " + String.valueOf(getLongitude());
		return lcRetVal;
	}

	
	/**
	 * Any ID outside 1 to 6, including the default 0, gives the empty string rather than an
	 * exception.
	 */
	public String getParkingTypeStrDescription(int tnParkingTypeID) {
		String lcRetVal = "";
		switch (tnParkingTypeID) {
		case 1: lcRetVal = "Free Anytime Parking"; break; // FP				
		case 2: lcRetVal = "Pay and Display"; break; // PD				
		case 3: lcRetVal = "Off Peak Parking"; break; // OP				
		case 4: lcRetVal = "Private Car Park"; break; // PP				
		case 5: lcRetVal = "EV Charging Point"; break; // EV				
		case 6: lcRetVal = "Car Club Bay"; break; // CC				
		}
		return lcRetVal;
	}

	/**
	 * Same ID range and empty-string fallback as the description method; e.g. 5 gives "EV".
	 */
	public String getParkingTypeStrCode(int tnParkingTypeID) {
		String lcRetVal = "";
		switch (tnParkingTypeID) {
		case 1: lcRetVal = "FP"; break; // FP				
		case 2: lcRetVal = "PD"; break; // PD				
		case 3: lcRetVal = "OP"; break; // OP				
		case 4: lcRetVal = "PP"; break; // PP				
		case 5: lcRetVal = "EV"; break; // EV				
		case 6: lcRetVal = "CC"; break; // CC				
		}
		return lcRetVal;
	}

	/**
	 * Matching is exact and case-sensitive, so "free", an unknown word or null all give 0. For
	 * example "OFF" gives 3, which getParkingTypeStrCode turns into "OP".
	 */
	public int getParkingTypeID_XlsParkingType(String tcXlsParkingType) {
		int lnRetVal = 0;
		if ("FREE".equals(tcXlsParkingType)) lnRetVal = 1; 
		else if ("PAID".equals(tcXlsParkingType)) lnRetVal = 2; 
		else if ("OFF".equals(tcXlsParkingType)) lnRetVal = 3; 
		else if ("PRIVATE".equals(tcXlsParkingType)) lnRetVal = 4; 
		else if ("EV".equals(tcXlsParkingType)) lnRetVal = 5; 
		else if ("CLUB".equals(tcXlsParkingType)) lnRetVal = 6; 
		return lnRetVal;
	}

	
	/**
	 * IDs outside 1 to 6 fall back to the car club icon, the same as 6.
	 */
	public Drawable getParkingTypeDrawable_Small(Context toContext, int tnParkingTypeID) {
		Drawable loRetVal;             
		if (tnParkingTypeID == 1) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_fp_small);
		else if (tnParkingTypeID == 2) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_pd_small);
		else if (tnParkingTypeID == 3) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_op_small);
		else if (tnParkingTypeID == 4) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_pp_small);
		else if (tnParkingTypeID == 5) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_ev_small);
		else if (tnParkingTypeID == 6) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_cc_small);
		else loRetVal = toContext.getResources().getDrawable(R.drawable.icon_cc_small);
		return loRetVal;
	}

	
	/**
	 * Same ID mapping and car club fallback as the small icons, using the 100 variants.
	 */
	public Drawable getParkingTypeDrawable_100(Context toContext, int tnParkingTypeID) {
		Drawable loRetVal;             
		if (tnParkingTypeID == 1) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_fp_100);
		else if (tnParkingTypeID == 2) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_pd_100);
		else if (tnParkingTypeID == 3) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_op_100);
		else if (tnParkingTypeID == 4) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_pp_100);
		else if (tnParkingTypeID == 5) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_ev_100);
		else if (tnParkingTypeID == 6) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_cc_100);
		else loRetVal = toContext.getResources().getDrawable(R.drawable.icon_cc_100);
		return loRetVal;
	}

	
	/**
	 * Shadowed 100 variants; IDs outside 1 to 6 again get the car club icon.
	 */
	public Drawable getParkingTypeDrawable_100_shadow(Context toContext, int tnParkingTypeID) {
		Drawable loRetVal;             
		if (tnParkingTypeID == 1) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_fp_100_shadow);
		else if (tnParkingTypeID == 2) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_pd_100_shadow);
		else if (tnParkingTypeID == 3) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_op_100_shadow);
		else if (tnParkingTypeID == 4) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_pp_100_shadow);
		else if (tnParkingTypeID == 5) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_ev_100_shadow);
		else if (tnParkingTypeID == 6) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_cc_100_shadow);
		else loRetVal = toContext.getResources().getDrawable(R.drawable.icon_cc_100_shadow);
		return loRetVal;
	}

	/**
	 * Large pin icons, with the same fallback to the car club pin for unknown IDs.
	 */
	public Drawable getParkingTypeDrawable_LargeDraggable(Context toContext, int tnParkingTypeID) {
		Drawable loRetVal;             
		if (tnParkingTypeID == 1) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_fp_large_pin);
		else if (tnParkingTypeID == 2) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_pd_large_pin);
		else if (tnParkingTypeID == 3) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_op_large_pin);
		else if (tnParkingTypeID == 4) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_pp_large_pin);
		else if (tnParkingTypeID == 5) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_ev_large_pin);
		else if (tnParkingTypeID == 6) loRetVal = toContext.getResources().getDrawable(R.drawable.icon_cc_large_pin);
		else loRetVal = toContext.getResources().getDrawable(R.drawable.icon_cc_large_pin);
		return loRetVal;
	}
	 	 	 	 	 	 	 	 	 	 	  	
	/**
	 * Searches the last downloaded DB.aParkings for tnID and returns a new Parking copied from the
	 * match. If tnID is zero or negative, or no entry has that ID, the result is a default Parking
	 * whose fields are all 0.
	 */
	public Parking Populate(int tnID) {
		Parking loRetVal = new Parking();
		Parking loParking = new Parking();
		// IDs of 0 or below skip the search, so an unset ID never matches a list entry that has ID
		// 0 because its parse failed.
		if (tnID > 0) {
			// Search for tnID in array from Web Service
		    for (ParkingGrouped oParkingGrouped : DB.aParkings) {
		    	if (oParkingGrouped.getParkingID() == tnID) {
	        		// The loop stops at the first match, so when IDs are duplicated the earliest
	        		// entry wins.
	        		loRetVal = loParking.Populate(oParkingGrouped);
			    	break;
		    	}
		    }			
		}
		return loRetVal;
	}

	/**
	 * Copies ID, type and coordinates into a new Parking. ParkingGrouped has no user field, so
	 * UserID is set to 0, and the group size is dropped.
	 */
	public Parking Populate(ParkingGrouped toParkingGrouped) {
		Parking loRetVal = new Parking();
   		loRetVal.setParkingID(toParkingGrouped.getParkingID());
   		loRetVal.setParkingTypeID(toParkingGrouped.getParkingTypeID());
   		loRetVal.setLatitude(toParkingGrouped.getLatitude());
   		loRetVal.setLongitude(toParkingGrouped.getLongitude());
   		loRetVal.setUserID(0);
		return loRetVal;
	}

	
    /**
     * A missing key or bad text is caught and logged, and the object comes back filled only up to
     * that point: if UserID is absent, ID and type are set while UserID, Latitude and Longitude
     * stay 0.
     */
    public Parking ReadParking(String tcJson)
    {
        Parking loParking = new Parking();
        try
        {
            JSONObject oParking = new JSONObject(tcJson);
            loParking.setParkingID(oParking.getInt("ParkingID"));
            loParking.setParkingTypeID(oParking.getInt("ParkingTypeID"));
            loParking.setUserID(oParking.getInt("UserID"));
            loParking.setLatitude(oParking.getDouble("Latitude"));
            loParking.setLongitude(oParking.getDouble("Longitude"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return loParking;
    }
	
	/**
	 * DB.aParkings is cleared after the call returns and refilled if the response is an array;
	 * the single parking is read from the response itself.
	 */
	public Parking ReadParking() {
    	Parking loRetVal = new Parking();
    	
    	String lcURI = "GetParking";
		String lcJson = DB.CallWebService(lcURI);    // synchronous
    	// The list is cleared here and again inside ReadParkings_JsonString, so after the call it
    	// holds only entries from this reply.
    	DB.aParkings.clear();
       	this.ReadParkings_JsonString(lcJson);
       	
       	loRetVal = this.ReadParking(lcJson);
       
    	return loRetVal;
    }	
    
	/**
	 * Returns "" on success or the JSONException message. Each array element is fetched with
	 * getString, which turns an object element back into JSON text. ReadParking then parses that
	 * text, and the result is copied into a ParkingGrouped with group size 0.
	 */
	public String ReadParkings_JsonString(String tcJson) {

        Parking loParking = new Parking();
  
        DB.aParkings.clear();
        String lcRetVal = "";
        try
        {
            // If the reply is not a JSON array this throws at once and DB.aParkings stays empty.
            JSONArray aParking = new JSONArray(tcJson);

            for (int i = 0; i < aParking.length(); i++) {

                String lcParking = aParking.getString(i);
                
            	// A malformed element does not stop the loop: ReadParking logs it and returns a
            	// partly filled Parking, and that entry is still copied and added.
            	loParking = this.ReadParking(lcParking);
            	
            	// Copy Parking into a new ParkingGrouped and add to array of ParkingGrouped
            	ParkingGrouped loParkingGrouped = new ParkingGrouped();
            	loParkingGrouped = loParkingGrouped.Populate(loParking);
        		if (!AlreadyDownloadedParkingGrouped(loParkingGrouped))  {
               		DB.aParkings.add(loParkingGrouped);
        		}
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            lcRetVal = e.getMessage();
        }

        return lcRetVal;
	}    
	
	private boolean AlreadyDownloadedParkingGrouped(ParkingGrouped toParkingGrouped) {
		boolean llRetVal = false;
	    for (ParkingGrouped oParkingGrouped : DB.aParkings) {
	    	if (oParkingGrouped == toParkingGrouped) {
	    		llRetVal = true;
	    		break;
	    	}
	    }		
		return llRetVal;
	}
	
	/**
	 * Loads the list from GetParkings and returns "" or the parse error text.
	 */
	public String ReadParkings() {	
		String lcURI = "GetParkings";
		DB.aParkings.clear();
		String lcJson = DB.CallWebService(lcURI);    // synchronous
		String lcRetVal = this.ReadParkings_JsonString(lcJson);
		return lcRetVal;
    }
	
	/**
	 * Same flow as ReadParkings, but from the GetAllParkings endpoint.
	 */
	public String ReadAllParkings() {	
		String lcURI = "GetAllParkings";
		DB.aParkings.clear();
		String lcJson = DB.CallWebService(lcURI);    // synchronous
		String lcRetVal = this.ReadParkings_JsonString(lcJson);
		return lcRetVal;
    }
	
	public String SearchForParkingNear(double tnLatitude, double tnLongitude, boolean tlIncludeFP, boolean tlIncludePD, boolean tlIncludeOP, boolean tlIncludePP, boolean tlIncludeEV, boolean tlIncludeCC, int tnMaxRadius) {
		// Values are written as Java text: doubles through Double.toString and booleans as true or
		// false. For example, latitude 51.5 with only FP wanted gives
		// latitude=51.5&...&includeFP=true&includePD=false and so on.
		String lcURI = "SearchForParkingNear?latitude=" + tnLatitude + "&longitude=" + tnLongitude + "&includeFP=" + tlIncludeFP + "&includePD=" + tlIncludePD + "&includeOP=" + tlIncludeOP + "&includePP=" + tlIncludePP + "&includeEV=" + tlIncludeEV + "&includeCC=" + tlIncludeCC + "&maxRadius=" + tnMaxRadius;
		String lcJson = DB.CallWebService(lcURI);    // synchronous
		// Clearing after the call keeps the old list until the reply arrives;
		// ReadParkings_JsonString clears it again before parsing.
		DB.aParkings.clear();
		String lcRetVal = this.ReadParkings_JsonString(lcJson);
		return lcRetVal;
	}
	
	/**
	 * Sends the view centre, spans and zoom level with the type flags to the same
	 * SearchForParkingNear endpoint as above, without maxRadius. The reply is loaded into
	 * DB.aParkings the same way.
	 */
	public String SearchGroupedView(double tnLatitude, double tnLongitude, double tnLatitudeSpan, double tnLongitudeSpan, int tnZoomLevel, boolean tlIncludeFP, boolean tlIncludePD, boolean tlIncludeOP, boolean tlIncludePP, boolean tlIncludeEV, boolean tlIncludeCC) {
		String lcURI = "SearchForParkingNear?latitude=" + tnLatitude + "&longitude=" + tnLongitude + "&latitudeSpan=" + tnLatitudeSpan + "&longitudeSpan=" + tnLongitudeSpan + "&zoomLevel=" + tnZoomLevel + "&includeFP=" + tlIncludeFP + "&includePD=" + tlIncludePD + "&includeOP=" + tlIncludeOP + "&includePP=" + tlIncludePP + "&includeEV=" + tlIncludeEV + "&includeCC=" + tlIncludeCC; 
		String lcJson = DB.CallWebService(lcURI);    // synchronous
		DB.aParkings.clear();
		String lcRetVal = this.ReadParkings_JsonString(lcJson);
		return lcRetVal;
	}
	
	/**
	 * Only type ID and coordinates are taken from toParking; its own ParkingID and UserID are not
	 * sent, and tnUserID is used instead. Returns the raw reply text unparsed and leaves
	 * DB.aParkings unchanged.
	 */
	public String addParking(Parking toParking, int tnUserID) {
		String lcRetVal = "";
		int lnParkingTypeID = toParking.getParkingTypeID();
		double lnLatitude = toParking.getLatitude();
		double lnLongitude = toParking.getLongitude();
		String lcURI = "AddParking?userID=" + tnUserID + "&parkingTypeID=" + lnParkingTypeID + "&latitude=" + lnLatitude + "&longitude=" + lnLongitude + "&sc=" + DB.GetSecurityCode(); 
		lcRetVal = DB.CallWebService(lcURI);	// synchronous
 		return lcRetVal;
    }
}
