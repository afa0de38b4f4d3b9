/*
 * Shows one notification, taken from File_Confix_Data.getNotifications at index
 * File_Confix_Data.potition_Notifications. That index must be set to a valid position before the
 * activity starts. onCreate fills the type, personal reference, message and creation text. The
 * message's line breaks are turned into HTML breaks so that Html.fromHtml keeps them. Back and the
 * toolbar home button both finish the activity.
 */
package com.pridatia.shwelink;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

public class Activity_NotificationDetail extends AppCompatActivity {
	TextView text1,text2,text3,text4, text_detail;
	LinearLayout bbg_notification;
	TextView text_time;
	private SimpleArcDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_detail_notification);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Retrieve the icon from resources
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back_icon);
        // Set a filter to color it
        upArrow.setColorFilter(getResources().getColor(R.color.black_b), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        TextView titlebar = (TextView) findViewById(R.id.settitle);
        titlebar.setText("Notification");
        // The loading dialog uses the two theme colours and cannot be dismissed by the user. The
        // second setConfiguration call replaces the default configuration set just before it.
        mDialog = new SimpleArcDialog(getApplicationContext());
        mDialog.setTitle(getResources().getString(R.string.loading));
        ArcConfiguration configuration = new ArcConfiguration(getApplicationContext());
        configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(new ArcConfiguration(getApplicationContext()));
        mDialog.setConfiguration(configuration);
        mDialog.setCancelable(false);
		
		// The field names do not match the view ids: the type appears in R.id.text5 and the
		// personal reference in R.id.text4.
		text1 = (TextView) findViewById(R.id.text5);
		text2 = (TextView) findViewById(R.id.text4);
		text_detail = (TextView) findViewById(R.id.text_detail);
		text_time = (TextView) findViewById(R.id.text_time);
        // get throws an IndexOutOfBoundsException when potition_Notifications is outside the list.
        text1.setText(File_Confix_Data.getNotifications.getNotifications().get(File_Confix_Data.potition_Notifications).getType());
        text2.setText(File_Confix_Data.getNotifications.getNotifications().get(File_Confix_Data.potition_Notifications).getPersonal_reference());

		String text = File_Confix_Data.getNotifications.getNotifications().get(File_Confix_Data.potition_Notifications).getMessage();
        // "\r\n" and "\n" each become one "<br />", so "a\nb" renders as two lines once
        // Html.fromHtml converts the break.
        text= text.replaceAll("(\r\n|\n)", "<br />");
        text_detail.setText(Html.fromHtml(text));
        text_time.setText(File_Confix_Data.getNotifications.getNotifications().get(File_Confix_Data.potition_Notifications).getCreated_txt());

	}
	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Returns true only when an active network exists and is connected or still connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	@Override
	public void onStop() {
		super.onStop();

	}


	/**
	 * Back only finishes this screen, returning to the activity beneath it.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home arrow closes the screen the same way Back does; other items go to the
		// default handling.
		switch (item.getItemId()) {
			case android.R.id.home:

				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);

	}

}
