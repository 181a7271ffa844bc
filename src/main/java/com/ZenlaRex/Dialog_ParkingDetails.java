/*
 * Shows one Parking's type name as the title, its address as the description and its type's large
 * shadowed icon, then closes on OK. The address comes from
 * HomeView.getAddressForLatitudeAndLongitude, so the context must be a HomeView. All lookups
 * happen in onCreate, when the dialog is first shown, and use whatever the Parking holds at that
 * moment.
 */
package com.ZenlaRex;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Dialog_ParkingDetails extends AlertDialog {
	private Context oContext;
	private TextView txtTitle;
	private TextView txtDescription;
	private ImageView imgIcon;
	private Parking oParking;
	private Button cmdOK;

	public Dialog_ParkingDetails(Context context, Parking toParking) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		oContext = context;
		oParking = toParking;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_parkingdetails);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtDescription = (TextView) findViewById(R.id.txtDescription);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		String lcTitle = oParking.getParkingTypeStrDescription(oParking.getParkingTypeID());
		// The returned string goes straight into the text view, so whatever this call yields is
		// exactly what the user sees as the description.
		String lcDescription = ((HomeView)oContext).getAddressForLatitudeAndLongitude(oParking.getLatitude(),oParking.getLongitude());

		txtTitle.setText(lcTitle);
		txtDescription.setText(lcDescription);
		
        // The title and the icon are both keyed on getParkingTypeID, so they always agree on the
        // type shown.
        Drawable drawable_100_shadow = oParking.getParkingTypeDrawable_100_shadow(oContext, oParking.getParkingTypeID());
        imgIcon.setImageDrawable(drawable_100_shadow);

		cmdOK = (Button) findViewById(R.id.cmdOK);
		cmdOK.setOnClickListener((new View.OnClickListener() {
			public void onClick(View v) {
				onOK(v);

			}
		}));

	}
	
	public void onOK(View v) {
		dismiss();
	}

}
