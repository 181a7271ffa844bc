/*
 * Shows the lost-connection layout without a title and dismisses when the close image or Back is
 * pressed. Unlike the help and info dialogs, it leaves the home screen's tab alone, so any Context
 * works here.
 */
package com.ZenlaRex;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class Dialog_LostConnection extends AlertDialog implements View.OnClickListener {
	private Context context;
	private ImageView cmdClose;
	private String description;

	public Dialog_LostConnection(Context context) {
		super(context);

		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_lostconnection);

		cmdClose = (ImageView) findViewById(R.id.cmdClose);
		cmdClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
	}

	@Override
	public void onBackPressed() {
		this.dismiss();
	}
}
