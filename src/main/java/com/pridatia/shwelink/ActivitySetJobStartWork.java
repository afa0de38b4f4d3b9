/*
 * Shows a signed-in technician the jobs that are not yet finished and starts each job's next step
 * from its row. A JSON POST for jobs with status "unsuccess" fills the static
 * File_Confix_Data.JobListBean_, which the list adapter reads row by row. A row's button starts a
 * chain of requests: the job detail goes into File_Confix_Data.data_list_JobDetailData, and its
 * status picks the next step. A "received" job opens JobDetailConfrim, a "working" job opens
 * JobDetailImage after the image task, and an "image_uploaded" job goes through the image task and
 * the summary page to JobDetailConfrimSignaturepad. onStart loads the list, a pull on the list
 * reloads it, and onStop cancels the list request.
 */
package com.pridatia.shwelink;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.model.GetJobImageTask;
import com.pridatia.shwelink.model.GetJobSummaryPage;
import com.pridatia.shwelink.model.M_JobDetailData;
import com.pridatia.shwelink.model.M_List_Job_activity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlAssetsImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ActivitySetJobStartWork extends Fragment{

	/**
	 * Holds the client of the latest list request so that onStop can cancel it; it is null until
	 * the first load starts.
	 */
	private AsyncHttpClient httpClientList;
	private ListView swipeList;
	private CustomListViewAdapter adapter;
	private TextView total_job;
	private SwipeRefreshLayout swipeRefreshLayout;
	private SimpleArcDialog mDialog;
	private int load_data = 1;
	private LinearLayout nodata,nodata1;
	private boolean loadingMore = false;
	private JSONArray jsonarraydata = new JSONArray();
	boolean check_stop = true;

	/**
	 * Stores the given number in the arguments bundle under "argsInstance", which the framework
	 * keeps when it re-creates the fragment.
	 */
	public static ActivitySetJobStartWork newInstance(int instanNum) {
		Bundle args = new Bundle();
		args.putInt("argsInstance", instanNum);
		ActivitySetJobStartWork fragment = new ActivitySetJobStartWork();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.job_list_data_confrim, container, false);
		mDialog = new SimpleArcDialog(getActivity());
		mDialog.setTitle(getResources().getString(R.string.loading));
		mDialog.setCancelable(false);
		// The later setConfiguration call replaces the earlier one, so the dialog spins in the two
		// theme colors set here.
		ArcConfiguration configuration = new ArcConfiguration(getActivity());
		configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});
		mDialog.setConfiguration(new ArcConfiguration(this.getActivity()));
		mDialog.setConfiguration(configuration);

		total_job = (TextView) root.findViewById(R.id.total_job);
		TextView setdata_load = (TextView) root.findViewById(R.id.setdata_load);
		setdata_load.setText("Total of jobs the received");

		//noData
		nodata = (LinearLayout) root.findViewById(R.id.nodata);
		// Both empty-state panels start hidden; the list response decides which one to show.
		nodata.setVisibility(View.GONE);

		nodata1 = (LinearLayout) root.findViewById(R.id.nodata1);
		nodata1.setVisibility(View.GONE);

		swipeList = (ListView) root.findViewById(R.id.swipelist);

		swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swiperefreshlayout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (isOnline()){
					load_data += 1;
					Load_data_GetTechnicialJobList();
				}else {
					Toast.makeText(getActivity(),"No Internet",Toast.LENGTH_SHORT).show();
					swipeRefreshLayout.setRefreshing(false);

				}

			}
		});
		return root;
	}

	/**
	 * Posts technicial_id, token and status "unsuccess" as JSON, together with four header fields,
	 * and parses the reply with Gson into M_List_Job_activity. It needs
	 * File_Confix_Data.data_list_TechnicialSignin to be filled by sign-in before it runs. On
	 * success it swaps in the shared job list and a fresh adapter.
	 */
	private void Load_data_GetTechnicialJobList() {
		String url_GetTechnicialJobList = getString(R.string.url_Api)+ "GetTechnicialJobList";
		HashMap<String, Object> jsonParams = new HashMap<>();
		jsonParams.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
		jsonParams.put("token", File_Confix_Data.getToken);
		jsonParams.put("status", "unsuccess");
		JSONObject object = new JSONObject(jsonParams);
		// If the encoding fails, the entity stays null and is handed to post as it is.
		StringEntity entity = null;
		try {
			entity = new StringEntity(object.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		client.setURLEncodingEnabled(true);
		// 120 * 1000 ms gives a two-minute timeout.
		client.setTimeout(120 * 1000);
		client.addHeader("username", getString(R.string.username));
		client.addHeader("password", getString(R.string.password));
		client.addHeader("secretkey", getString(R.string.secretkey));
		client.addHeader("function", "GetTechnicialJobList");
		// Only this list client is kept in a field; the detail and image requests use their own
		// clients, which onStop does not cancel.
		httpClientList = client;
		client.post(getActivity(), url_GetTechnicialJobList, entity, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// called before request is started
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String content = null;
				try {
					content = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				PSI_Debug.out("CUSTOMER"+content);
				// The status flag and the result code of the parsed reply pick the branch below.
				M_List_Job_activity list_GetTechnicialJobList = new Gson().fromJson(content, M_List_Job_activity.class);
				if (list_GetTechnicialJobList.isStatus()) {
					// A true status can still carry result code -010. That branch sets "loginuser"
					// to "false" in the "LOGINUSER" preferences, commits it synchronously, opens
					// Login and finishes the host activity.
					if (list_GetTechnicialJobList.getResult_code().equals("-010")) {
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("loginuser", "false");
						editor.commit();
						Intent intent = new Intent(getActivity(), Login.class);
						startActivity(intent);
						getActivity().finish();
					}else {
						total_job.setText(list_GetTechnicialJobList.getJobList().size() + " งาน");
						// The shared list is replaced before the new adapter is set, so getCount
						// already sees the new size.
						File_Confix_Data.JobListBean_=list_GetTechnicialJobList.getJobList();
						adapter = new CustomListViewAdapter();
						swipeList.setAdapter(adapter);
						swipeRefreshLayout.setRefreshing(false);
						if (loadingMore) {
							loadingMore = false;
						}
						// This replaces the text set above with the bare count: with 3 jobs the
						// label ends as "3", not "3" followed by the suffix.
						total_job.setText(list_GetTechnicialJobList.getJobList().size()+"");
						nodata.setVisibility(View.VISIBLE);
					}

				} else {
					// A false status zeroes the count and shows the second empty panel. Result
					// code -008 opens LoginPincode, and -010 clears the login flag as above; both
					// finish the host activity.
					total_job.setText("0");
					swipeRefreshLayout.setRefreshing(false);
					nodata.setVisibility(View.GONE);
					nodata1.setVisibility(View.VISIBLE);
					if (list_GetTechnicialJobList.getResult_code().equals("-008")) {
						Intent intent = new Intent(getActivity(), LoginPincode.class);
						startActivity(intent);
						getActivity().finish();
					}else if (list_GetTechnicialJobList.getResult_code().equals("-010")) {
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("loginuser", "false");
						editor.commit();
						Intent intent = new Intent(getActivity(), Login.class);
						startActivity(intent);
						getActivity().finish();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				String content = null;
				try {
					// No answer at all (a time-out or no connection) leaves the body null.
					if (errorResponse != null) content = new String(errorResponse, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				PSI_Debug.out("CUSTOMER"+content);
				// The refresh spinner is stopped and a toast is shown; the rows from the last good
				// load stay on screen.
				swipeRefreshLayout.setRefreshing(false);
				Toast.makeText(getActivity(), "เชื่อมต่ออินเตอร์เน็ตไม่ได้", Toast.LENGTH_LONG).show();
			}
		});
	}
	@Override
	public void onStart() {
		super.onStart();
		if (isOnline()){
			swipeRefreshLayout.setRefreshing(true);
			Load_data_GetTechnicialJobList();
		}else{
			Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Counts a network that is still connecting as online, so a request sent now can still end in
	 * onFailure.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
	}


	/**
	 * Keeps no data of its own: every call reads File_Confix_Data.JobListBean_ by position, so the
	 * rows follow whatever list is stored there.
	 */
	public class CustomListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// While the shared list is null, size() throws, the exception is swallowed and the
			// list shows zero rows.
			int i = 0;
			try{
				i = File_Confix_Data.JobListBean_.size();
			}catch(Exception e){
			}return i;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int potition_ , View view, ViewGroup parent) {

			final ViewHolder holder;
			if (view == null) {
				LayoutInflater vi = LayoutInflater.from(getActivity());
				view = vi.inflate(R.layout.job_active_list_tab2, null);
				holder = new ViewHolder();
				holder.text1 = (TextView) view.findViewById(R.id.text1);
				holder.text2 = (TextView) view.findViewById(R.id.text2);
				holder.text3 = (TextView) view.findViewById(R.id.text3);
				holder.text4 = (TextView) view.findViewById(R.id.text4);
				holder.text5 = (TextView) view.findViewById(R.id.text5);
				holder.text6 = (TextView) view.findViewById(R.id.text6);
				holder.text_detail = (HtmlTextView) view.findViewById(R.id.text_detail);
				holder.image_job_work = (ImageView) view.findViewById(R.id.image_job_work);
				holder.text5.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				holder.text6.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				holder.job_s = (Button) view.findViewById(R.id.job_s);
				holder.job_s.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isOnline()){
							mDialog.show();
							// The tag is read when the button is clicked, so it holds the id that
							// the bind at the end of getView stored.
							String job_id=v.getTag(R.id.job_s).toString();
							Load_data_GetTechnicialJobDetail(job_id);
						}else{
							Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
						}
					}
				});
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The created time is parsed as "dd/MM/yyyy HH:mm" in the device locale and printed as
			// an English long form with a 12-hour clock, so a 14:30 time shows as 02:30 PM.
			java.text.DateFormat df = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm");
			java.text.SimpleDateFormat sdf = new
					java.text.SimpleDateFormat("EEEE dd MMMM yyyy hh:mm a", new Locale("en", "EN"));
			String dateStr = "";
			try {
				Date date = df.parse(File_Confix_Data.JobListBean_.get(potition_).
						getJob_created());
				PSI_Debug.out("getJob_created "+File_Confix_Data.JobListBean_.get(potition_).
						getJob_created());
				dateStr = sdf.format(date);

			} catch (ParseException e) {
				// When parsing fails, dateStr stays empty and the row shows no date.
				e.printStackTrace();
			}

			// Set on every bind because it captures this row's position. ACTION_DIAL only opens
			// the dialer with the number filled in; it does not place the call.
			holder.text5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phoneNumber = File_Confix_Data.JobListBean_.get(potition_).getCustomer_telephone();
					Intent callIntent = new Intent(Intent.ACTION_DIAL,
							Uri.fromParts("tel",phoneNumber,null));
					startActivity(callIntent);
				}
			});
			holder.text1.setText(File_Confix_Data.JobListBean_.get(potition_).getJob_title());
			holder.text2.setText(File_Confix_Data.JobListBean_.get(potition_).getJob_number()+"");
			holder.text3.setText(dateStr);
			holder.text4.setText(File_Confix_Data.JobListBean_.get(potition_).getCustomer_contact());
			holder.text5.setText(File_Confix_Data.JobListBean_.get(potition_).getCustomer_telephone()+"");
			holder.text6.setText(File_Confix_Data.JobListBean_.get(potition_).getCustomer_address());
			String text = File_Confix_Data.JobListBean_.get(potition_).getJob_detail();
			// Both CRLF and LF become <br /> so HtmlTextView keeps the line breaks. \r\n is tried
			// first, so a CRLF becomes one break, not a stray \r and a break.
			text = text.replaceAll("(\r\n|\n)", "<br />");
			holder.text_detail.setHtml(text, new HtmlAssetsImageGetter(holder.text_detail));

			// Builds a google.navigation URI from "latitude,longitude", for example
			// "google.navigation:q=1.5,2.5", which asks a maps app to start navigation there.
			holder.text6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String la_and_log = File_Confix_Data.JobListBean_.get(potition_).getCustomer_latitude() + ","
							+ File_Confix_Data.JobListBean_.get(potition_).getCustomer_longitude();
					Intent intent_map = new Intent(Intent.ACTION_VIEW,
							Uri.parse("google.navigation:q=" + la_and_log));
					startActivity(intent_map);
				}
			});
			// The status picks the progress icon: received, working, image_uploaded and success
			// each have their own; empty and unknown values get the inactive icon.
			if (File_Confix_Data.JobListBean_.get(potition_).getJob_status().equals("")){
				holder.image_job_work.setImageResource(R.drawable.unactive_status_01);
			}else if(File_Confix_Data.JobListBean_.get(potition_).getJob_status().equals("received")) {
				holder.image_job_work.setImageResource(R.drawable.go_to_destination_status_02);
			}else if(File_Confix_Data.JobListBean_.get(potition_).getJob_status().equals("working")) {
				holder.image_job_work.setImageResource(R.drawable.working_status_03);
			}else if(File_Confix_Data.JobListBean_.get(potition_).getJob_status().equals("image_uploaded")) {
				holder.image_job_work.setImageResource(R.drawable.take_photo_status_04);
			}else if(File_Confix_Data.JobListBean_.get(potition_).getJob_status().equals("success")) {
				holder.image_job_work.setImageResource(R.drawable.complete_05);
			}else{
				holder.image_job_work.setImageResource(R.drawable.unactive_status_01);
			}
			// Stored under the key R.id.job_s, which the click handler uses to read it back.
			holder.job_s.setTag(R.id.job_s, File_Confix_Data.JobListBean_.get(potition_).getJob_id());
			return view;
		}

		/**
		 * Caches the row's child views so that findViewById runs only when a row is inflated.
		 */
		public class ViewHolder {
			TextView text1,text2, text3, text4, text5 ,text6 ,text8;
			HtmlTextView text_detail;
			Button job_s;
			ImageView image_job_work;
		}

	}


	@Override
	public void onStop() {
		super.onStop();
		check_stop = false;
		try{
			httpClientList.cancelRequests(getActivity(), false);
		}catch(Exception e){
			System.out.println("Error : " + e.getMessage());
		}
		Log.i("Check","onStop");
	}




	/**
	 * Posts job_id and token and stores the parsed detail in
	 * File_Confix_Data.data_list_JobDetailData, which the image and summary requests read next. A
	 * "received" job opens JobDetailConfrim; any other status continues with the image task. The
	 * loading dialog that the row button showed is dismissed where the flow ends in this method.
	 */
	private void Load_data_GetTechnicialJobDetail(final String job_id) {
		String url_GetTechnicialJobDetail = getString(R.string.url_Api)+ "GetTechnicialJobDetail";
		HashMap<String, Object> jsonParams = new HashMap<>();
		jsonParams.put("job_id", job_id);
		jsonParams.put("token", File_Confix_Data.getToken);
		JSONObject object = new JSONObject(jsonParams);
		StringEntity entity = null;
		try {
			entity = new StringEntity(object.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		client.setURLEncodingEnabled(true);
		client.setTimeout(120 * 1000);
		client.addHeader("username", getString(R.string.username));
		client.addHeader("password", getString(R.string.password));
		client.addHeader("secretkey", getString(R.string.secretkey));
		client.addHeader("function", "GetTechnicialJobDetail");
		client.post(getActivity(), url_GetTechnicialJobDetail, entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String content = null;
				try {
					content = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				PSI_Debug.out("CUSTOMER"+content);
				M_JobDetailData list_GetTechnicialJobDetail= new Gson().fromJson(content, M_JobDetailData.class);
				if (list_GetTechnicialJobDetail.isStatus()) {
					if (list_GetTechnicialJobDetail.getResult_code().equals("-010")) {
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("loginuser", "false");
						editor.commit();
						Intent intent = new Intent(getActivity(), Login.class);
						startActivity(intent);
						getActivity().finish();
					}else {
						try {

							// Stored before the status check, because Load_data_GetJobImageTask
							// reads the job id from this shared field.
							File_Confix_Data.data_list_JobDetailData=list_GetTechnicialJobDetail;

							PSI_Debug.out("getJob_status " + File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_status());

							if (File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_status().equals("received")) {
								mDialog.dismiss();
								Intent intent = new Intent(getActivity(), JobDetailConfrim.class);
								startActivity(intent);

							} else
							{
								Load_data_GetJobImageTask();
							}
						} catch (Exception e) {
							// If reading the detail throws, for example because it has no job
							// detail, the trace is printed and the chain stops here.
							e.printStackTrace();
						}
					}
				}else {
					// A false status dismisses the dialog, stops the spinner and shows the first
					// empty panel before the result code is checked.
					mDialog.dismiss();
					swipeRefreshLayout.setRefreshing(false);
					nodata.setVisibility(View.VISIBLE);
					if (list_GetTechnicialJobDetail.getResult_code().equals("-008")) {
						Intent intent = new Intent(getActivity(), LoginPincode.class);
						startActivity(intent);
						getActivity().finish();
					}else if (list_GetTechnicialJobDetail.getResult_code().equals("-010")) {
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("loginuser", "false");
						editor.commit();
						Intent intent = new Intent(getActivity(), Login.class);
						startActivity(intent);
						getActivity().finish();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				mDialog.dismiss();
				Toast.makeText(getActivity(), "No internet",Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Needs data_list_JobDetailData from the detail request, since the job id and the status
	 * checked below come from it. Its reply is stored in
	 * File_Confix_Data.data_list_GetJobImageTask whether or not its status is true.
	 */
	private void Load_data_GetJobImageTask() {

		String url_GetJobImageTask = getString(R.string.url_Api)+ "GetJobImageTask";
		HashMap<String, Object> jsonParams = new HashMap<>();

		jsonParams.put("job_id", File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_id());
		jsonParams.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
		jsonParams.put("token", File_Confix_Data.getToken);

		JSONObject object = new JSONObject(jsonParams);

		StringEntity entity = null;
		try {
			entity = new StringEntity(object.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		client.setURLEncodingEnabled(true);
		client.setTimeout(120 * 1000);
		client.addHeader("username", getString(R.string.username));
		client.addHeader("password", getString(R.string.password));
		client.addHeader("secretkey", getString(R.string.secretkey));
		client.addHeader("function", "GetJobImageTask");
		client.post(getActivity(), url_GetJobImageTask, entity, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// called before request is started
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String content = null;
				try {
					content = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				PSI_Debug.out("GetJobImageTask"+content);
				GetJobImageTask getJobImageTask = new Gson().fromJson(content, GetJobImageTask.class);
				File_Confix_Data.data_list_GetJobImageTask=getJobImageTask;
				if (getJobImageTask.isStatus()) {
					// The status of the job detail, not of this reply, picks the step: "working"
					// opens JobDetailImage, "image_uploaded" fetches the summary page, and any
					// other value only closes the dialog.
					if (File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_status().equals("working"))
					{
						mDialog.dismiss();
						Intent intent = new Intent(getActivity(), JobDetailImage.class);
						startActivity(intent);
					}
					else if (File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_status().equals("image_uploaded"))
					{
						Load_data_GetJobSummaryPage();
					}
					else
					{
						mDialog.dismiss();
					}
				} else {
					mDialog.dismiss();
					// Result code -008 opens LoginPincode here without finishing the host
					// activity, unlike in the list request.
					if (getJobImageTask.getResult_code().equals("-008")) {
						Intent intent = new Intent(getActivity(), LoginPincode.class);
						startActivity(intent);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				mDialog.dismiss();
				Toast.makeText(getActivity(), "No internet", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Uses OkHttp with timeouts of 10 s to connect, 10 s to write and 60 s to read.
	 * Integer.valueOf sends both ids as JSON numbers, and an id that is not numeric throws
	 * NumberFormatException before any request is sent.
	 */
	private void Load_data_GetJobSummaryPage() {
		final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.build();

		JsonObject jsonBody = new JsonObject();
		jsonBody.addProperty("job_id", Integer.valueOf(File_Confix_Data.data_list_JobDetailData.getJobDetail().getJob_id()));
		jsonBody.addProperty("technicial_id", Integer.valueOf(File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id()));
		jsonBody.addProperty("token", File_Confix_Data.getToken);

		RequestBody body = RequestBody.create(JSON, String.valueOf(jsonBody));
		String url = getString(R.string.url_Api)+"GetJobSummaryPage";
		client.newCall(new Request.Builder()
				.url(url)
				.post(body)
				.addHeader("username", getString(R.string.username))
				.addHeader("password", getString(R.string.password))
				.addHeader("secretkey", getString(R.string.secretkey))
				.addHeader("function", "GetJobSummaryPage")
				.build())
				.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// OkHttp calls these callbacks on a background thread, so the dialog and
						// the toast are moved to the UI thread.
						call.cancel();
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mDialog.dismiss();
								Toast.makeText(getActivity(), "No internet", Toast.LENGTH_LONG).show();
							}
						});
					}
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// An error page is no answer: it ends as a failed request.
						if (!response.isSuccessful()) {
							// A non-2xx reply goes through the same failure path, with the HTTP
							// status message as the error.
							onFailure(call, new IOException(response.message()));
							return;
						}
						// The body can be read only once, so its text is kept in this variable.
						final String myResponse = response.body().string();
						PSI_Debug.out("myResponse "+ myResponse);
						GetJobSummaryPage getJobSummaryPage = new Gson().fromJson(myResponse, GetJobSummaryPage.class);
						// Stored before the status check, so the shared field holds the last
						// summary reply even when its status is false.
						File_Confix_Data.getJobSummaryPage_list=getJobSummaryPage;
						if (getJobSummaryPage.isStatus()) {
							// The dialog is dismissed only if it exists and is showing, before
							// JobDetailConfrimSignaturepad opens on success, or before the result
							// code is checked on failure.
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							Intent intent = new Intent(getActivity(), JobDetailConfrimSignaturepad.class);
							startActivity(intent);
						}else {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							if (getJobSummaryPage.getResult_code().equals("-008")) {
								Intent intent = new Intent(getActivity(), LoginPincode.class);
								startActivity(intent);
							}
						}
					}
				});
	}
}
