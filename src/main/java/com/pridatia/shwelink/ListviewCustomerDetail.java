/*
 * Shows the customers in File_Confix_Data.technicialCustomer as a scrolling list with an
 * autocomplete search box, and opens ListviewCustomerDetailSelectType for the one picked. A row
 * tap and a search pick both write the customer's index into File_Confix_Data.potition_detail
 * before starting that screen, which reads the index back to show the customer. The list loads
 * nothing itself and reads the shared customer list each time it binds a row. Tapping a telephone
 * in a row opens the dialer with that number.
 */
package com.pridatia.shwelink;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

public class ListviewCustomerDetail  extends AppCompatActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private CustomListViewAdapter adapter;
    private ListView swipeList;
    private SimpleArcDialog mDialog;
    private LinearLayout nodata;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_list_data_customer);

        /**
         *
         *
         * SET toolbar
         *  setColorFilter
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Valid only after setSupportActionBar; the up arrow shown here is handled in
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Change the color of backarrow
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_icon);

        // SRC_ATOP paints the color over the arrow's opaque pixels only, so its shape and
        // transparency stay.
        drawable.setColorFilter(getResources().getColor(R.color.black_b), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(drawable);

          /**
         *
         *
         * Swipe to Refresh
         */
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {

                // Nothing is reloaded: the spinner is turned off at once, so a pull only shows a
                // brief animation.
                swipeRefreshLayout.setRefreshing(false);

            }
        });

        nodata = (LinearLayout) findViewById(R.id.nodata);
        // Hidden by default and shown below only when the customer list is empty.
        nodata.setVisibility(View.GONE);

        /**
         *
         *
         * ArcDialog
         */

        mDialog = new SimpleArcDialog(this);
        mDialog.setTitle(getResources().getString(R.string.loading));

        ArcConfiguration configuration = new ArcConfiguration(getApplicationContext());
        configuration.setColors(new int[]{getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.colorPrimary)});

        mDialog.setConfiguration(new ArcConfiguration(getApplicationContext()));
        mDialog.setConfiguration(configuration);


        /**
         *
         *
         * Title
         */
        TextView settitle = (TextView) findViewById(R.id.settitle);
        settitle.setText("Customer’s details");
        /**
         *
         *
         * List View
         */
        swipeList = (ListView) findViewById(R.id.swipelist);
        // The adapter reads File_Confix_Data directly, so no data is passed to it.
        adapter = new CustomListViewAdapter();
        swipeList.setAdapter(adapter);

        /**
         *
         *
         * NO Data
         */

        if(File_Confix_Data.technicialCustomer.getTechnicialCustomer().size()==0){
            // With zero customers the list also has no rows, because getCount returns the same
            // size.
            nodata.setVisibility(View.VISIBLE);
        }


        // 设置自动完成的Adapter
        String[] array = new String[File_Confix_Data.technicialCustomer.getTechnicialCustomer().size()];
        // Each entry is "contact : telephone", e.g. contact "Shop A" and telephone "0911" give
        // "Shop A : 0911"; the click handler rebuilds this exact string to find the customer, so
        // both places must keep the same format.
        for(int i=0;i<File_Confix_Data.technicialCustomer.getTechnicialCustomer().size();i++){
            array[i]=File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(i).getCustomer_contact()+" : "+ File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(i).getCustomer_telephone();
        }
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, array);

        AutoCompleteTextView actv=(AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        // Suggestions appear after one typed character; ArrayAdapter's filter matches the start of
        // the entry or of any space-separated word in it, so typing the start of either the name
        // or the number finds the customer.
        actv.setThreshold(1);
        actv.setAdapter(aa);
        actv.setTextColor(Color.GRAY);

        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

                // The suggestion text is all the adapter holds, and index is a position in the
                // filtered suggestions, not in the customer list, so the customer is found by
                // comparing text.
                String selected = (String) adapterView.getItemAtPosition(index);
                PSI_Debug.out(selected+"   "+index);
                // The loop stops at the first match, so two customers that give the same string
                // start the next screen once.
                for(int i=0;i<File_Confix_Data.technicialCustomer.getTechnicialCustomer().size();i++){
                    if((File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(i).getCustomer_contact()+" : "+File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(i).getCustomer_telephone()).equals(selected)){
                        // Must be set before startActivity, because
                        // ListviewCustomerDetailSelectType reads it in onCreate.
                        File_Confix_Data.potition_detail=i;

                        Intent intent = new Intent(ListviewCustomerDetail.this, ListviewCustomerDetailSelectType.class);
                        startActivity(intent);
                        break;
                    }
                }
            }
        });

    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up arrow is handled here; other items get the default handling.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Builds one row per customer; list positions are the same as indexes into
     * File_Confix_Data.technicialCustomer.
     */
    public class CustomListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int number_cout=0;
            // Any exception while reading the size gives 0 rows instead of a crash.
            try{
                number_cout=File_Confix_Data.technicialCustomer.getTechnicialCustomer().size();
            } catch (Exception ex) {

            }
            return number_cout;
        }
        @Override
        public Object getItem(int position) {
            // Returns the position itself; getView looks data up by position, not through getItem.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        public class ViewHolder {
            TextView text1;
            TextView text2;
            TextView text3;
            LinearLayout set_onclick_intent;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView needs a new inflated row; otherwise a scrolled-off row is reused
            // with the holder saved in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.job_list_cutomer, null);
                holder = new ViewHolder();

                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
                holder.text3 = (TextView) convertView.findViewById(R.id.text3);
                holder.text3.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.set_onclick_intent = (LinearLayout) convertView.findViewById(R.id.set_onclick_intent);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Listeners are set again on every bind, since a recycled row would otherwise keep the
            // listener, and the captured position, of the customer it showed before.
            holder.text3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String phoneNum =File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(position).getCustomer_telephone();
                    // ACTION_DIAL opens the dialer with the number filled in and places no call by
                    // itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",phoneNum, null));
                    startActivity(intent);
                }
            });
            holder.set_onclick_intent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the id stored on the row below, then searches the customers for it;
                    // the loop has no break, so with duplicate ids the last match wins, and with
                    // no match potition_detail keeps its earlier value.
                    String customerId = v.getTag(R.id.text8).toString();
                    for(int i=0;i<File_Confix_Data.technicialCustomer.getTechnicialCustomer().size();i++){
                        if(File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(i).getCustomer_id()==Integer.parseInt(customerId)){
                            File_Confix_Data.potition_detail=i;

                        }
                    }
                    PSI_Debug.out("newsID  "+File_Confix_Data.potition_detail);
                    Intent intent = new Intent(ListviewCustomerDetail.this, ListviewCustomerDetailSelectType.class);
                    startActivity(intent);

                }
            });



            // String concatenation turns each getter's value into text, whatever its type.
            holder.text1.setText(""+File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(position).getProduct_serial_number());
            holder.text2.setText(""+File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(position).getCustomer_contact());
            holder.text3.setText(""+File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(position).getCustomer_telephone());
            // A keyed tag under R.id.text8 keeps the id apart from the view's plain tag; the row
            // click handler reads it back and parses it as an integer.
            holder.set_onclick_intent.setTag(R.id.text8, File_Confix_Data.technicialCustomer.getTechnicialCustomer().get(position).getCustomer_id());


            return convertView;
        }
    }
}
