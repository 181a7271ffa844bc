/*
 * Lets the user choose which of six parking categories to include, then reruns the last search
 * with those choices. onCreate copies the stored DB flags into the checkboxes, and onSearch writes
 * them back before searching, so the choice persists for later dialogs even when the search fails.
 * The search reuses the centre, radius and cluster spans saved in DB. It then either shows the
 * lost-connection dialog or redraws the overlays and shows the count of spaces found, and the
 * dialog closes in both cases. The context must be a HomeView.
 */
package com.ZenlaRex;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class Dialog_Search extends AlertDialog {
	private Context oContext;
	private CheckBox chkFP;
	private CheckBox chkPD;
	private CheckBox chkOP;
	private CheckBox chkPP;
	private CheckBox chkEV;
	private CheckBox chkCC;
	private Button cmdSearch;
	private Button cmdCancel;

	public Dialog_Search(Context context) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		oContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_searchfilter);

		cmdSearch = (Button) findViewById(R.id.cmdSearch);
		cmdSearch.setOnClickListener((new View.OnClickListener() {
			public void onClick(View v) {
				onSearch(v);

			}
		}));

		cmdCancel = (Button) findViewById(R.id.cmdCancel);
		cmdCancel.setOnClickListener((new View.OnClickListener() {
			public void onClick(View v) {
				onCancel(v);

			}
		}));

		// Sets the checkboxes as per stored user selection
		chkFP = (CheckBox) findViewById(R.id.chkFP);
		chkPD = (CheckBox) findViewById(R.id.chkPD);
		chkOP = (CheckBox) findViewById(R.id.chkOP);
		chkPP = (CheckBox) findViewById(R.id.chkPP);
		chkEV = (CheckBox) findViewById(R.id.chkEV);
		chkCC = (CheckBox) findViewById(R.id.chkCC);

		chkFP.setChecked(DB.chkFP_checked);
		chkPD.setChecked(DB.chkPD_checked);
		chkOP.setChecked(DB.chkOP_checked);
		chkPP.setChecked(DB.chkPP_checked);
		chkEV.setChecked(DB.chkEV_checked);
		chkCC.setChecked(DB.chkCC_checked);
	}
	
	public void onCancel(View v) {
		dismiss();
	}
	
	public void onSearch(View v)
	{
		ParkingGrouped loParkingGrouped = new ParkingGrouped();
		
		DB.chkFP_checked = chkFP.isChecked();
		DB.chkPD_checked = chkPD.isChecked();
		DB.chkOP_checked = chkOP.isChecked();
		DB.chkPP_checked = chkPP.isChecked();
		DB.chkEV_checked = chkEV.isChecked();
		DB.chkCC_checked = chkCC.isChecked();
		
		// A new ParkingGrouped is used only to run the search. The outcome is read afterwards from
		// DB.errorLostConnection and DB.aParkings, not from this object.
		loParkingGrouped.SearchGroupedView(DB.lastSearched_LatitudeCentre,DB.lastSearched_LongitudeCentre,DB.lastSearched_Radius,
				DB.lastSearched_ClusterLatitudeSpan,DB.lastSearched_ClusterLongitudeSpan,
				DB.chkFP_checked, DB.chkPD_checked, DB.chkOP_checked, DB.chkPP_checked, DB.chkEV_checked, DB.chkCC_checked);
		
		if (DB.errorLostConnection)
		{
			((HomeView)oContext).ShowDialog_LostConnection();
		}
		else
		{
			((HomeView)oContext).showOverlays();
			int lnTotalFound = CalculateTotalFound();
			updateSpacesFound(lnTotalFound);
		}

		dismiss();
	}
	
	/**
	 * Sums getGroupSize over every group so the total counts spaces, not clusters. Groups of 3, 1
	 * and 5 give 9, and an empty list gives 0.
	 */
	private int CalculateTotalFound()
	{
		int lnRetVal = 0;
		
		for (ParkingGrouped oParkingGrouped : DB.aParkings)
		{
			lnRetVal += oParkingGrouped.getGroupSize();
		}
		
		return lnRetVal;
	}
	
	private void updateSpacesFound(int tnTotalFound)
	{
		String lcTotalFound = String.valueOf(tnTotalFound);

		TextView oTotalFound = (TextView)((HomeView)oContext).findViewById(R.id.txtTotalFound);
		oTotalFound.setText(lcTotalFound);
		((HomeView)oContext).laySearchResult.setVisibility(View.VISIBLE);
		
		// Zero shows the no-results text in place of the show-results prompt. Either way the
		// result panel is already visible and the auto-close is started.
		if (tnTotalFound > 0){
			((HomeView)oContext).txtShowResults.setVisibility(View.VISIBLE);
			((HomeView)oContext).txtNoResultsOK.setVisibility(View.GONE);
		}
		else{
			((HomeView)oContext).txtShowResults.setVisibility(View.GONE);
			((HomeView)oContext).txtNoResultsOK.setVisibility(View.VISIBLE);
		}
		
		((HomeView)oContext).AutoCloseDialog_Initiate();
	}

}
