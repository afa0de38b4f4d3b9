/*
 * Fills the history detail layout once in onCreate from File_Confix_Data.getHistoryDetail: number,
 * title, reformatted creation time, customer contact, telephone, address, the detail text rendered
 * as HTML, and a status line. The toolbar up arrow and the back button both just finish the
 * activity.
 */
package com.pridatia.shwelink;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pridatia.shwelink.model.M_JobDetailData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.sufficientlysecure.htmltextview.HtmlAssetsImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Shows the finished job held in File_Confix_Data.getHistoryDetail, which the month list loads
 * before starting this screen.
 */
public class JobDetailHistory extends AppCompatActivity {
	/**
	 * Held as fields but only used inside onCreate.
	 */
	TextView text1, text2, text3, text4, text5, text6, text_status;
	HtmlTextView text_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_detail_history);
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
		titlebar.setText("History job’s details");

		text1 = (TextView) findViewById(R.id.history_job_number);
		text2 = (TextView) findViewById(R.id.history_job_title);
		text3 = (TextView) findViewById(R.id.history_job_created);
		text4 = (TextView) findViewById(R.id.history_customer_contact);
		text5 = (TextView) findViewById(R.id.history_customer_telephone);
		text6 = (TextView) findViewById(R.id.history_customer_address);
		text_detail = (HtmlTextView) findViewById(R.id.history_job_detail);
		text_status = (TextView) findViewById(R.id.history_job_status);

		M_JobDetailData.JobDetailBean job = File_Confix_Data.getHistoryDetail.getJobDetail();
		// Same date form as the month list: "dd/MM/yyyy HH:mm" in, English weekday and month out.
		DateFormat dat_now = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		// The output uses a 12-hour clock with AM/PM, so an input hour of 14 shows as 02 PM; if
		// parsing fails, date_text stays empty.
		DateFormat date_end = new SimpleDateFormat("EEEE dd MMMM yyyy hh:mm a", new Locale("en", "EN"));
		String date_text = "";
		try {
			date_text = date_end.format(dat_now.parse(job.getJob_created()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Prefixing "" turns the value into text, so setText takes it as a string; a bare int
		// would be read as a resource id.
		text1.setText("" + job.getJob_number());
		text2.setText(job.getJob_title());
		text3.setText(date_text);
		text4.setText(job.getCustomer_contact());
		text5.setText("" + job.getCustomer_telephone());
		text6.setText(job.getCustomer_address());
		String note = job.getJob_detail();
		// Converts \r\n or \n to <br /> so line breaks show in the HTML view; \r\n is matched
		// first, so it becomes one break.
		note = note.replaceAll("(\r\n|\n)", "<br />");
		text_detail.setHtml(note, new HtmlAssetsImageGetter(text_detail));
		text_status.setText("Status: " + job.getJob_status());
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:

				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);

	}

}
