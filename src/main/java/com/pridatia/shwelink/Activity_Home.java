package com.pridatia.shwelink;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.model.M_JobDetailData;
import com.pridatia.shwelink.model.M_List_Job_activity;
import com.pridatia.shwelink.model.SetJob;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlAssetsImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class Activity_Home extends Fragment {

    private static final String ARGS_INSTANCE = "argsInstance";

    private SwipeRefreshLayout swipeRefreshLayout;

    private ListView swipeList;

    private int load_data = 1;
    private boolean loadingMore = false;

    private AsyncHttpClient httpClientList;
    private JSONArray jsonarraydata = new JSONArray();
    private CustomListViewAdapter adapter;

    private LinearLayout nodata;

    private SimpleArcDialog mDialog;

    boolean check_stop = true;


    // Factory method for creating fragment with arguments
    public static Activity_Home newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARGS_INSTANCE, page);
        Activity_Home fragment = new Activity_Home();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.job_list_data, container, false);
        check_stop = true;


        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setTitle(getResources().getString(R.string.loading));
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.setConfiguration(configuration);
        mDialog.setCancelable(false);

        nodata = (LinearLayout) v.findViewById(R.id.nodata);
        //no data
        nodata.setVisibility(View.GONE);

        swipeList = (ListView) v.findViewById(R.id.swipelist);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isOnline()) {
                    load_data = load_data + 1;
                    Load_data_GetTechnicialJobList();
                } else {
                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        if (isOnline()) {
            swipeRefreshLayout.setRefreshing(true);
            Load_data_GetTechnicialJobList();
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
        return v;
    }

    private void Load_data_GetTechnicialJobList() {

        final String url = getString(R.string.url_Api) + "GetTechnicialJobList";

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        jsonParams.put("token", File_Confix_Data.getToken);
        jsonParams.put("status", "available");

        JSONObject jsonObject = new JSONObject(jsonParams);
        StringEntity params = null;
        try {
            params = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "GetTechnicialJobList");
        httpClientList = client;

        client.post(getActivity(), url, params, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = null;
                try {
                    content = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();

                M_List_Job_activity modeldata = gson.fromJson(content, M_List_Job_activity.class);

                if (modeldata.isStatus()) {
                    if (modeldata.getResult_code().equals("-010")) {
                        //save signout
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE).edit();
                        editor.putString("loginuser", "false");
                        editor.commit();

                        Intent inte = new Intent(getActivity(), Login.class);
                        startActivity(inte);
                        getActivity().finish();
                    } else {

                        swipeList.setVisibility(View.VISIBLE);

                        File_Confix_Data.JobListBean_ = modeldata.getJobList();

                        adapter = new CustomListViewAdapter();

                        swipeList.setAdapter(adapter);

                        swipeRefreshLayout.setRefreshing(false);

                        if (loadingMore) {
                            loadingMore = false;
                        }
                        if (File_Confix_Data.JobListBean_.size() > 0) {
                            //no data
                            nodata.setVisibility(View.GONE);
                        } else {
                            //no data
                            nodata.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    swipeList.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);

                    //no data
                    nodata.setVisibility(View.VISIBLE);

                    if (modeldata.getResult_code().equals("-008")) {
                        Intent inte = new Intent(getActivity(), LoginPincode.class);
                        startActivity(inte);
                        getActivity().finish();
                    } else if (modeldata.getResult_code().equals("-010")) {
                        Intent inte = new Intent(getActivity(), LoginPincode.class);
                        startActivity(inte);
                        getActivity().finish();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "No internet", Toast.LENGTH_LONG).show();
            }
        });


    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop cancelled the list request, so a return to the same view asks for the list again.
        if (!check_stop && isOnline()) {
            swipeRefreshLayout.setRefreshing(true);
            Load_data_GetTechnicialJobList();
        }
        check_stop = true;
    }


    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onStop() {
        super.onStop();
        check_stop = false;
        try {
            httpClientList.cancelRequests(getActivity(), false);
        } catch (Exception e) {
            System.out.println("Error : " + e.getMessage());
        }
        Log.i("Check", "onStop");
    }

    private void Load_data_GetTechnicialJobDetail(String id_job) {

        final String url = getString(R.string.url_Api) + "GetTechnicialJobDetail";

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("job_id", id_job);
        jsonParams.put("token", File_Confix_Data.getToken);

        JSONObject jsonObject = new JSONObject(jsonParams);
        StringEntity params = null;
        try {
            params = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "GetTechnicialJobDetail");

        client.post(getActivity(), url, params, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = null;
                try {
                    content = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mDialog.dismiss();

                PSI_Debug.out("GetTechnicialJobDetail " + content);

                Gson gson = new Gson();

                M_JobDetailData modeldata = gson.fromJson(content, M_JobDetailData.class);

                if (modeldata.isStatus()) {
                    if (modeldata.getResult_code().equals("-010")) {
                        //save signout
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE).edit();
                        editor.putString("loginuser", "false");
                        editor.commit();

                        Intent inte = new Intent(getActivity(), Login.class);
                        startActivity(inte);
                        getActivity().finish();
                    } else {

                        try {
                            File_Confix_Data.data_list_JobDetailData = modeldata;


                            PSI_Debug.out(File_Confix_Data.data_list_JobDetailData.getJobDetail().getPartner_banner());

                            File_Confix_Data.selectTab = 2;

                            Intent inte = new Intent(getActivity(), Activity_JobDetail.class);
                            startActivity(inte);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);

                    //no data
                    nodata.setVisibility(View.VISIBLE);

                    if (modeldata.getResult_code().equals("-008")) {
                        Intent inte = new Intent(getActivity(), LoginPincode.class);
                        startActivity(inte);
                        getActivity().finish();
                    } else if (modeldata.getResult_code().equals("-010")) {
                        //save signout
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE).edit();
                        editor.putString("loginuser", "false");
                        editor.commit();

                        Intent inte = new Intent(getActivity(), Login.class);
                        startActivity(inte);
                        getActivity().finish();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mDialog.dismiss();
                Toast.makeText(getActivity(), "No internet", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void Load_data_SetJobReceived(String id_job) {
        mDialog.show();

        final String url = getString(R.string.url_Api) + "SetJobReceived";

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("job_id", id_job);
        jsonParams.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        jsonParams.put("token", File_Confix_Data.getToken);

        JSONObject jsonObject = new JSONObject(jsonParams);
        StringEntity params = null;
        try {
            params = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "SetJobReceived");

        client.post(getActivity(), url, params, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = null;
                try {
                    content = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mDialog.cancel();

                Gson gson = new Gson();
                SetJob modeldata = gson.fromJson(content, SetJob.class);


                if (modeldata.isStatus()) {
                    if (modeldata.getResult_code().equals("-010")) {
                        //save signout
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE).edit();
                        editor.putString("loginuser", "false");
                        editor.commit();

                        Intent inte = new Intent(getActivity(), Login.class);
                        startActivity(inte);
                        getActivity().finish();
                    } else {
                        File_Confix_Data.selectTabAtPosition = 1;

                        Intent inte = new Intent(getActivity(), MainActivity.class);
                        startActivity(inte);
                    }

                } else {

                    if (modeldata.getResult_code().equals("-008")) {
                        Intent inte = new Intent(getActivity(), LoginPincode.class);
                        startActivity(inte);
                        getActivity().finish();
                    } else if (modeldata.getResult_code().equals("-010")) {
                        //save signout
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("LOGINUSER", Context.MODE_PRIVATE).edit();
                        editor.putString("loginuser", "false");
                        editor.commit();

                        Intent inte = new Intent(getActivity(), Login.class);
                        startActivity(inte);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mDialog.dismiss();
                Toast.makeText(getActivity(), "No internet", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void Load_data_SetJobCancel(String id_job, String detail) {

        final String url = getString(R.string.url_Api) + "SetJobCancel";

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("job_id", id_job);
        jsonParams.put("technicial_id", File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        jsonParams.put("token", File_Confix_Data.getToken);
        jsonParams.put("reason", detail);

        JSONObject jsonObject = new JSONObject(jsonParams);
        StringEntity params = null;
        try {
            params = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        client.setTimeout(120000);
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey", getString(R.string.secretkey));
        client.addHeader("function", "SetJobCancel");

        client.post(getActivity(), url, params, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = null;
                try {
                    content = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mDialog.dismiss();

                PSI_Debug.out("CUSTOMER" + content);
                Load_data_GetTechnicialJobList();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mDialog.dismiss();
                Toast.makeText(getActivity(), "No internet", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void DialogCancelJob(final String id_job) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View promptView = layoutInflater.inflate(R.layout.user_input_dialog_box, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptView);

        final EditText userInputDialogEditText = (EditText) promptView
                .findViewById(R.id.userInputDialog);

        // setup a dialog window
        alertDialogBuilder.setCancelable(true)
                .setPositiveButton(getString(R.string.ok_send), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // get user input
                        if (userInputDialogEditText.getText().toString().length() > 0) {
                            if (isOnline()) {
                                mDialog.show();
                                Load_data_SetJobCancel(id_job, userInputDialogEditText.getText().toString());
                                dialog.dismiss();
                            } else {
                                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please enter the reason.", Toast.LENGTH_SHORT).show();
                            DialogCancelJob(id_job);
                        }
                    }
                });

        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();

        alert.show();
    }

    public class CustomListViewAdapter extends BaseAdapter {


        public CustomListViewAdapter() {

        }

        public int getCount() {
            int count = 0;
            try {
                count = File_Confix_Data.JobListBean_.size();
            } catch (Exception e) {
            }
            return count;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int potition_, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.job_active_list, null);
                holder = new ViewHolder();

                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                holder.text3 = (TextView) convertView.findViewById(R.id.text3);
                holder.text4 = (TextView) convertView.findViewById(R.id.text4);
                holder.text5 = (TextView) convertView.findViewById(R.id.text5);
                holder.text6 = (TextView) convertView.findViewById(R.id.text6);
                holder.text_detail = (HtmlTextView) convertView.findViewById(R.id.text_detail);

                holder.text5.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                holder.text6.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                holder.text8 = (Button) convertView.findViewById(R.id.text8);

                holder.text8.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (isOnline()) {
                            mDialog.show();
                            String id_job = v.getTag(R.id.text8).toString();
                            Load_data_GetTechnicialJobDetail(id_job);
                        } else {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                holder.text5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // row position is read from the tag so recycled views use the current item
                        int position = (Integer) v.getTag(R.id.text5);
                        String phone = File_Confix_Data.JobListBean_.get(position).getCustomer_telephone();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                        startActivity(intent);
                    }
                });

                holder.text6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int position = (Integer) v.getTag(R.id.text6);
                        String url = File_Confix_Data.JobListBean_.get(position).getCustomer_latitude() + ","
                                + File_Confix_Data.JobListBean_.get(position).getCustomer_longitude();

                        // Create a Uri from an intent string. Use the result to create an Intent.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + url);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                        startActivity(mapIntent);
                    }
                });

                holder.text7 = (Button) convertView.findViewById(R.id.text7);
                holder.text7.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String id_job = v.getTag(R.id.text7).toString();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.get_job));
                        builder.setCancelable(true);
                        builder.setPositiveButton(getString(R.string.ok_job),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Load_data_SetJobReceived(id_job);

                                        dialog.cancel();
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.ok_no_job),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User declined the job, ask for a reason
                                        DialogCancelJob(id_job);
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            SimpleDateFormat output = new SimpleDateFormat("EEEE dd MMMM yyyy hh:mm a", new Locale("en", "EN"));

            String formattedDate = "";

            Date createdDate = null;
            try {
                createdDate = input.parse(File_Confix_Data.JobListBean_.get(potition_).getJob_created()); // parse input
                formattedDate = output.format(createdDate); // format output

            } catch (ParseException e) {
                e.printStackTrace();
            }

            holder.text1.setText(File_Confix_Data.JobListBean_.get(potition_).getJob_title());
            holder.text2.setText(File_Confix_Data.JobListBean_.get(potition_).getJob_number() + "");
            holder.text3.setText(formattedDate);
            holder.text4.setText(File_Confix_Data.JobListBean_.get(potition_).getCustomer_contact());
            holder.text5.setText(File_Confix_Data.JobListBean_.get(potition_).getCustomer_telephone() + "");
            holder.text6.setText(File_Confix_Data.JobListBean_.get(potition_).getCustomer_address());


            String data_str = File_Confix_Data.JobListBean_.get(potition_).getJob_detail().replaceAll("(\r\n|\n)", "<br />");

            holder.text_detail.setHtml(data_str,
                    new HtmlAssetsImageGetter(holder.text_detail));

            holder.text8.setTag(R.id.text8, Integer.valueOf(File_Confix_Data.JobListBean_.get(potition_).getJob_id()));
            holder.text7.setTag(R.id.text7, Integer.valueOf(File_Confix_Data.JobListBean_.get(potition_).getJob_id()));
            holder.text5.setTag(R.id.text5, potition_);
            holder.text6.setTag(R.id.text6, potition_);

            return convertView;
        }

        public class ViewHolder {
            TextView text1, text2, text3, text4, text5, text6;
            HtmlTextView text_detail;
            Button text7, text8;
        }
    }


}
