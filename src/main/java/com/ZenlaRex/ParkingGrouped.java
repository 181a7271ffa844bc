/*
 * Holds a parking entry that carries a group size next to its ID, type and coordinates. The fetch
 * methods call DB.CallWebService and load the reply into the shared DB.aParkings through
 * ReadParkings_JsonString. That method clears the list, parses each array element with
 * ReadParkingGrouped and keeps only entries with non-zero coordinates. Populate(int) hands out
 * entries from that list itself, so a fetch has to run first. Adding a parking and counting a
 * user's additions return the service reply directly.
 */
package com.ZenlaRex;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParkingGrouped {

	private int _ParkingID;
	/**
	 * Read from the optional GroupSize key; it is 0 when the key is absent or the entry was copied
	 * from a Parking.
	 */
	private int _GroupSize;
	private int _ParkingTypeID;
	private double _Latitude;
	private double _Longitude;

	public int getParkingID() { return _ParkingID; }
	public int getGroupSize() { return _GroupSize; }
	public int getParkingTypeID() { return _ParkingTypeID; }

	public double getLatitude() { return _Latitude; }
	public double getLongitude() { return _Longitude; }

	public void setParkingID(int value) { _ParkingID = value; }
	public void setGroupSize(int value) { _GroupSize = value; }
	public void setParkingTypeID(int value) { _ParkingTypeID = value; }
	public void setLatitude(double value) { _Latitude = value; }
	public void setLongitude(double value) { _Longitude = value; }

	public String toString() {
		String lcRetVal = String.valueOf(getLatitude()) + "  " + String.valueOf(getLongitude());
		return lcRetVal;
	}

	/**
	 * Same 1 to 6 labels as Parking.getParkingTypeStrDescription; other IDs give "".
	 */
	public String getParkingTypeStr(int tnParkingTypeID) {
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
	 * Returns the list entry itself, not a copy, so setters called on the result change
	 * DB.aParkings. With no match, or an empty list, a new object with all fields 0 comes back;
	 * when IDs are duplicated, the first one wins.
	 */
	public ParkingGrouped Populate(int tnID) {
		ParkingGrouped loRetVal = new ParkingGrouped();

		// Search for tnID in array from Web Service
	    for (ParkingGrouped oParking : DB.aParkings) {
	    	if (oParking.getParkingID() == tnID) {
        		loRetVal = oParking;
		    	break;
	    	}
	    }			
		return loRetVal;
	}

	/**
	 * Copies ID, type and coordinates. UserID has no field here and is dropped, and GroupSize
	 * starts at 0.
	 */
	public ParkingGrouped Populate(Parking toParking) {
		ParkingGrouped loRetVal = new ParkingGrouped();
   		loRetVal.setParkingID(toParking.getParkingID());
   		loRetVal.setParkingTypeID(toParking.getParkingTypeID());
   		loRetVal.setLatitude(toParking.getLatitude());
   		loRetVal.setLongitude(toParking.getLongitude());
   		loRetVal.setGroupSize(0);
		return loRetVal;
	}

	
    /**
     * Parses one Parking the same way as Parking.ReadParking; on a JSON error it logs and returns
     * the object as filled so far.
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
     * GroupSize is optional: its own try block turns a missing or non-numeric value into 0 without
     * affecting the rest. The other four keys are required. If one is missing, the outer catch
     * logs it, fields set before it keep their values and the rest stay 0.
     */
    public ParkingGrouped ReadParkingGrouped(String tcJson)
    {
        ParkingGrouped loParking = new ParkingGrouped();
        try
        {
            JSONObject oParking = new JSONObject(tcJson);
            int lnGroupSize = 0;
            try {
            	lnGroupSize = oParking.getInt("GroupSize");
           	} catch (JSONException e) {
                lnGroupSize = 0;
           	}

            loParking.setParkingID(oParking.getInt("ParkingID"));
            loParking.setParkingTypeID(oParking.getInt("ParkingTypeID"));
            loParking.setGroupSize(lnGroupSize);
            loParking.setLatitude(oParking.getDouble("Latitude"));
            loParking.setLongitude(oParking.getDouble("Longitude"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return loParking;
    }
	
	public String ReadParkings_JsonString(String tcJson) {

        ParkingGrouped loParkingGrouped = new ParkingGrouped();
  
        // The shared list is cleared first, so a reply that is not a JSON array leaves it empty.
        DB.aParkings.clear();
        String lcRetVal = "";
        try
        {
            JSONArray aParkingJson = new JSONArray(tcJson);

            for (int i = 0; i < aParkingJson.length(); i++) {

                String lcParking = aParkingJson.getString(i);
                
            	loParkingGrouped = ReadParkingGrouped(lcParking);
            	
            	// Drops entries where either coordinate is exactly 0. This also drops elements
            	// that failed before Latitude or Longitude was read, e.g. one missing Longitude,
            	// and any point lying exactly on the equator or the prime meridian.
            	if (loParkingGrouped._Latitude != 0 && loParkingGrouped._Longitude != 0)
                	DB.aParkings.add(loParkingGrouped);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            lcRetVal = e.getMessage();
        }

        return lcRetVal;
	}    
	
	/**
	 * Two entries count as the same place when latitude and longitude each differ by less than
	 * 0.000001. For example, 51.5000004 against 51.5 differs by 0.0000004, so the result is false.
	 */
	private boolean addParkings_IsUnique(ParkingGrouped toParkingGrouped) {
		boolean llRetVal = true;
	    for (ParkingGrouped oParkingGrouped : DB.aParkings) {
	    	if (Math.abs(oParkingGrouped._Latitude - toParkingGrouped._Latitude) < 0.000001 && Math.abs(oParkingGrouped._Longitude - toParkingGrouped._Longitude) < 0.000001) {
	    		llRetVal = false;
	    		break;
	    	}
	    }		
		return llRetVal;
	}
	
	/**
	 * Fetches GetParkings as grouped entries into the list and returns "" or the parse error text.
	 */
	public String ReadParkings() {	
		String lcURI = "GetParkings";
		DB.aParkings.clear();
		String lcJson = DB.CallWebService(lcURI);    // synchronous
		String lcRetVal = this.ReadParkings_JsonString(lcJson);
		return lcRetVal;
    }
	
	/**
	 * Loads the reply into DB.aParkings like the other fetches and returns "" or the parse error
	 * text.
	 */
	public String GetMySpaces() {
		String lcURI = "GetMySpaces?email=user@mail.example&pwd=PASSWORD_PLACEHOLDER";
		String lcJson = DB.CallWebService(lcURI);    // synchronous
		DB.aParkings.clear();
		String lcRetVal = this.ReadParkings_JsonString(lcJson);
		return lcRetVal;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException if the response is not a plain integer, null
	 * included.
	 */
	public int GetTotalParkingSpacesAdded(String tcEmail) {
		String lcURI = "GetTotalParkingSpacesAdded?email=" + Uri.encode(tcEmail);
		String lcResult = DB.CallWebService(lcURI);    // synchronous	
		int lnRetVal = Integer.parseInt(lcResult);
		return lnRetVal;
	}
	
	/**
	 * Same query as Parking.SearchForParkingNear, but the reply is parsed with GroupSize and
	 * entries with a zero coordinate are dropped.
	 */
	public String SearchForParkingNear(double tnLatitude, double tnLongitude, boolean tlIncludeFP, boolean tlIncludePD, boolean tlIncludeOP, boolean tlIncludePP, boolean tlIncludeEV, boolean tlIncludeCC, int tnMaxRadius) {
		String lcURI = "SearchForParkingNear?latitude=" + tnLatitude + "&longitude=" + tnLongitude + "&includeFP=" + tlIncludeFP + "&includePD=" + tlIncludePD + "&includeOP=" + tlIncludeOP + "&includePP=" + tlIncludePP + "&includeEV=" + tlIncludeEV + "&includeCC=" + tlIncludeCC + "&maxRadius=" + tnMaxRadius;
		String lcJson = DB.CallWebService(lcURI);    // synchronous
		DB.aParkings.clear();
		String lcRetVal = this.ReadParkings_JsonString(lcJson);
		return lcRetVal;
	}
	
	public String SearchGroupedView(double tnLatitude_SearchedCentre, double tnLongitude_SearchedCentre, int tnSearchedRadius, double tnClusterLatitudeSpan, double tnClusterLongitudeSpan, Boolean tlIncludeFP, Boolean tlIncludePD, Boolean tlIncludeOP, Boolean tlIncludePP, Boolean tlIncludeEV, Boolean tlIncludeCC) {
		// The Boolean parameters are boxed, so concatenation writes true, false, or null for a
		// null argument. Double.toString can write small spans in exponent form, e.g. 0.0001 as
		// 1.0E-4.
		String lcURI = "SearchGroupedView?latitudeCentre=" + tnLatitude_SearchedCentre + "&longitudeCentre=" + tnLongitude_SearchedCentre + "&radius=" + tnSearchedRadius + "&latitudeSpan=" + tnClusterLatitudeSpan + "&longitudeSpan=" + tnClusterLongitudeSpan + "&includeFP=" + tlIncludeFP + "&includePD=" + tlIncludePD + "&includeOP=" + tlIncludeOP + "&includePP=" + tlIncludePP + "&includeEV=" + tlIncludeEV + "&includeCC=" + tlIncludeCC; 
		String lcJson = DB.CallWebService(lcURI);    // synchronous
		DB.aParkings.clear();
		String lcRetVal = this.ReadParkings_JsonString(lcJson);
		return lcRetVal;
	}
	
	/**
	 * Unlike Parking.addParking, the user is identified by email, percent-encoded by Uri.encode.
	 * The reply is returned raw and DB.aParkings is left unchanged.
	 */
	public String addParking(ParkingGrouped toParking, String tcEmail) {
		String lcRetVal = "";
		int lnParkingTypeID = toParking.getParkingTypeID();
		double lnLatitude = toParking.getLatitude();
		double lnLongitude = toParking.getLongitude();
		String lcURI = "AddParking?email=" + Uri.encode(tcEmail) + "&parkingTypeID=" + lnParkingTypeID + "&latitude=" + lnLatitude + "&longitude=" + lnLongitude + "&sc=SECURITY_CODE_PLACEHOLDER"; 
		lcRetVal = DB.CallWebService(lcURI);	// synchronous
 		return lcRetVal;
    }
}
