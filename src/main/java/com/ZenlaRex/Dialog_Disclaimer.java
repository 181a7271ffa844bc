/*
 * Shows a title-less dialog that fills two text views with the title and description given to the
 * constructor and closes on OK. The strings are stored until onCreate runs when the dialog is
 * first shown, so the layout must supply txtTitle, txtDescription and cmdOK.
 */
package com.ZenlaRex;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Dialog_Disclaimer extends AlertDialog {
	private Context oContext;
	private TextView txtTitle;
	private TextView txtDescription;
	private String title;
	private String description;
	private Button cmdOK;

	public Dialog_Disclaimer(Context context, String tcTitle,
			String tcDescription) {
		super(context);

		// Window features must be requested before content is set, which is why this sits in the
		// constructor ahead of onCreate's setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		oContext = context;
		title = tcTitle;
		description = tcDescription;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_disclaimer);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtDescription = (TextView) findViewById(R.id.txtDescription);
		txtTitle.setText(title);
		txtDescription.setText(description);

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
