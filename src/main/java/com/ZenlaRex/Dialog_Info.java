/*
 * Shows guidance for adding parking spaces in a title-less dialog. Like the help dialog, it
 * returns the home screen to tab 0 when closed by the close image or by Back. The text is
 * assembled as HTML paragraphs in onCreate and rendered through Html.fromHtml, so the paragraph
 * tags become spacing rather than literal text. The context must be a HomeView because both close
 * paths cast it.
 */
package com.ZenlaRex;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class Dialog_Info extends AlertDialog implements View.OnClickListener {
	private Context context;
	private ImageView cmdClose;
	private String description;

	public Dialog_Info(Context context) {
		super(context);

		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_info);

		TextView tvDescription = (TextView)findViewById(R.id.txtDescription);
		// The plain assignment restarts description each time onCreate runs, so the appended
		// paragraphs never accumulate across repeated creations.
		description = "<p>When adding a parking space always use the maximum available level of zoom.</p>";
		description += "<p>To indicate the type of parking on a street, add a single point on top of the street name on the map.</p>";
		description += "<p>If there are multiple types of parking on a particular street, add a point for each type on top of the street name.</p>";
		description += "<p>Do not add parking spaces on private property without the consent of the owner.</p>";
		description += "<p>Do not add parking spaces on motorways, A roads, roundabouts, junctions, bridges, bus stops, taxi ranks, parks and any other open space were parking is prohibited.</p>";
		tvDescription.setText(Html.fromHtml(description));

		cmdClose = (ImageView) findViewById(R.id.cmdClose);
		cmdClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		((HomeView)context).SetTabTo(0);
		this.dismiss();
	}

	@Override
	public void onBackPressed() {
		((HomeView)context).SetTabTo(0);
		this.dismiss();
	}
}
