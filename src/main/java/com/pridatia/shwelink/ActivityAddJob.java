/*
 * Fetches a technician's job types from a web API and shows them as a row of buttons above a grid
 * of skills for the selected type. On start or pull-to-refresh, with a network present,
 * Load_data_GetAddJobTechnicialType posts the technician id and token as JSON. A response whose
 * status is true replaces the shared File_Confix_Data.getAddJobTechnicialType, and
 * SetData_TechnicialJobList then rebuilds the buttons and a fresh grid adapter. The index type_
 * links the buttons and the adapter: a button tap sets it and rebuilds both. A grid tap stores the
 * chosen skill id in File_Confix_Data, clears check_add_data and opens ActivityAddJobDetail.
 */
package com.pridatia.shwelink;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pridatia.shwelink.model.M_GetAddJobTechnicialType;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

public class ActivityAddJob extends Fragment {
    private SimpleArcDialog mDialog;
    private LayoutInflater mInflater;
    private LinearLayout mGallery;
    /**
     * Index into the shared type list of the selected type. It starts at 0, the first type, and
     * keeps its value across refreshes.
     */
    private int type_=0;
    private GridView gridview;
    private SwipeRefreshLayout swipeRefreshLayout;


    private void initView() {
        // Clearing first keeps repeated calls from each refresh or tap from stacking duplicate
        // buttons.
        mGallery.removeAllViews();
        for (int i=0;i<File_Confix_Data.getAddJobTechnicialType.getTecnicialType().size();i++){
            final View view = mInflater.inflate(R.layout.activity_button, mGallery, false);
            Button btn_btn=view.findViewById(R.id.install);
            btn_btn.setText(File_Confix_Data.getAddJobTechnicialType.getTecnicialType().get(i).getName());
            // Only the button at the selected index gets the filled background and white text; the
            // rest get the border style.
            if (type_==i){
                btn_btn.setBackgroundResource(R.drawable.button_accest);
                btn_btn.setTextColor(getResources().getColor(R.color.colorWhite));
            }else {
                btn_btn.setBackgroundResource(R.drawable.border_1);
                btn_btn.setTextColor(getResources().getColor(R.color.text3));
            }
            mGallery.addView(view);
            // A final copy of the loop index is needed so each listener captures its own button's
            // index.
            final int lastsest=i;
            btn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    type_=lastsest;
                    // The key image is hidden when the tapped type has no skills, so the grid
                    // below it is empty.
                    if( File_Confix_Data.getAddJobTechnicialType.getTecnicialType().get(type_).getTechnicial_skill().size()==0){
                        keyView.setVisibility(View.GONE);
                    }else {
                        keyView.setVisibility(View.VISIBLE);
                    }
                    // The spinner is shown here and turned off at the end of
                    // SetData_TechnicialJobList.
                    swipeRefreshLayout.setRefreshing(true);
                    SetData_TechnicialJobList();
                }
            });
        }
    }
    /**
     * Assigned in onCreateView, so button taps that read it can only come after the view exists.
     */
    ImageView keyView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_typejob,container, false);
        mInflater = LayoutInflater.from(getActivity());
        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setTitle(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        configuration.setColors(new int[]{
                getResources().getColor(R.color.colorPrimaryDark),
                getResources().getColor(R.color.colorPrimary)
        });
        // The configuration with the dark and primary colors is set last, after the plain one.
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.setConfiguration(configuration);
        keyView=view.findViewById(R.id.key);
        mGallery = (LinearLayout) view.findViewById(R.id.id_gallery);
        gridview=view.findViewById(R.id.gridview);
        //--- swipe refresh ---//
        swipeRefreshLayout =  view.findViewById(R.id.swiperefreshlayout);
        // Pull-to-refresh reloads from the server; with no network it stops the spinner at once,
        // since no response will arrive to stop it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(isOnline()){
                    Load_data_GetAddJobTechnicialType();
                }else {
                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible, so returning from the detail screen reloads
        // the type list.
        if (isOnline()) {
            swipeRefreshLayout.setRefreshing(true);
            Load_data_GetAddJobTechnicialType();
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // True when an active network exists and is connected or still connecting.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Builds a new adapter on each call; the adapter holds no copy and reads the shared data
     * through type_ whenever the grid asks.
     */
    private void SetData_TechnicialJobList(){
        initView();
        customAdapter=new ChanelCustomAdapter(getActivity());
        gridview.setAdapter(customAdapter);
        gridview.refreshDrawableState();
        gridview.invalidateViews();
        customAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }
    //////////////////////////////////////// LOAD Service
    private void Load_data_GetAddJobTechnicialType() { //GetAddJobTechnicialType
        // The endpoint is the base URL from resources with the function name appended, the same
        // name sent in the function header.
        String URL_data = getString(R.string.url_Api) + "GetAddJobTechnicialType";
        HashMap<String, String> send = new HashMap<>();
        send.put("technicial_id",File_Confix_Data.data_list_TechnicialSignin.getData().getTechnicial_id());
        send.put("token",File_Confix_Data.getToken);
        // The body is a JSON object of two strings, technicial_id from the signed-in data and the
        // stored token.
        JSONObject jsonObject = new JSONObject(send);
        StringEntity entity=null;
        try {
            entity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setURLEncodingEnabled(true);
        // The timeout is in milliseconds: 1000 * 120 gives 120 seconds.
        client.setTimeout(1000 * 120);
        // Request headers come from string resources plus the function name.
        client.addHeader("username", getString(R.string.username));
        client.addHeader("password", getString(R.string.password));
        client.addHeader("secretkey",getString(R.string.secretkey));
        client.addHeader("function","GetAddJobTechnicialType");
        client.post(getActivity(), URL_data, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                //set pull to refresh not show
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String out = null;
                try {
                    out = new String(response,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                // On a false status the previously stored list stays in place and only the spinner
                // stops.
                M_GetAddJobTechnicialType tData=gson.fromJson(out,M_GetAddJobTechnicialType.class);
                if(tData.isStatus()){
                    File_Confix_Data.getAddJobTechnicialType =tData;
                    SetData_TechnicialJobList();
                }else {
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Any failure, such as a timeout or an error status code, stops the spinner and
                // shows a toast.
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "No internet", Toast.LENGTH_LONG).show();
            }
        });
    }
    private ChanelCustomAdapter customAdapter;
    /**
     * Grid adapter listing the skills of the type at type_, read from File_Confix_Data on each
     * call.
     */
    public class ChanelCustomAdapter extends BaseAdapter
    {
        private LayoutInflater layoutinflater;
        private Context context;
        public ChanelCustomAdapter(Context context)
        {
            this.context = context;
            layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // A refresh may bring fewer types than type_ counts: then no type is selected and the
            // grid stays empty until one is tapped.
            if (type_ >= File_Confix_Data.getAddJobTechnicialType.getTecnicialType().size()) return 0;
            // With three skills under the selected type the grid shows three cells.
            return File_Confix_Data.getAddJobTechnicialType.getTecnicialType().get(type_).getTechnicial_skill().size();
        }
        @Override
        public Object getItem(int position) {
            // Position serves as both item and id; cells fetch their data by position themselves.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int potition_p, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            final View view;
            // A recycled cell reuses the holder stored in its tag, so findViewById runs only once
            // per inflated cell.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = layoutinflater.inflate(R.layout.activity_listjob, parent, false);
                viewHolder.screenShot=view.findViewById(R.id.screen_shot);
                viewHolder.tv_name=view.findViewById(R.id.tv_name);
                viewHolder.set_onclick=view.findViewById(R.id.set_onclick);
                view.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            viewHolder.tv_name.setText(File_Confix_Data.getAddJobTechnicialType.getTecnicialType().get(type_).getTechnicial_skill().get(potition_p).getTechnicial_skill_name());
            Glide.with(context)
                    .load(File_Confix_Data.getAddJobTechnicialType.getTecnicialType().get(type_).getTechnicial_skill().get(potition_p).getProduct_image())
                    .placeholder(R.drawable.ic_launcher_background)
                    .into(viewHolder.screenShot);
            // The listener is set on every bind, so a recycled cell opens the skill at its current
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clearing check_add_data makes the detail screen show the location prompt
                    // until a place is chosen.
                    File_Confix_Data.technicial_skill_id=File_Confix_Data.getAddJobTechnicialType.getTecnicialType().get(type_).getTechnicial_skill().get(potition_p).getTechnicial_skill_id();
                    File_Confix_Data.check_add_data=false;
                    Intent i_move = new Intent(getActivity(), ActivityAddJobDetail.class);
                    startActivity(i_move);
                }
            });
            return view;
        }
        class ViewHolder {
            TextView tv_name;
            RelativeLayout set_onclick;
            ImageView screenShot;
        }
    }
}
