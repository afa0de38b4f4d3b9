/*
 * Holds global mutable state that screens share through public static fields: selected positions
 * and tabs, the customer being entered, job and user values, and the latest API response objects.
 * Screens pass data by writing these fields before finishing or opening another screen. For
 * example, AddLocationLatLon fills latitude_up, longitude_up, the customer fields and
 * check_add_data. Because they are static, the values last only as long as the process.
 */
package com.pridatia.shwelink;

import com.pridatia.shwelink.api.Api_Data_CheckTechnicialLoginByPinCode;
import com.pridatia.shwelink.api.Api_Data_SetTechnicialPinCode;
import com.pridatia.shwelink.api.Api_Data_TechnicialSignin;
import com.pridatia.shwelink.model.GetJobHistoryDetail;
import com.pridatia.shwelink.model.GetJobHistoryListByMonthAndYear;
import com.pridatia.shwelink.model.GetJobHistorySummary;
import com.pridatia.shwelink.model.GetJobImageTask;
import com.pridatia.shwelink.model.GetJobSummaryPage;
import com.pridatia.shwelink.model.GetTechnicialData;
import com.pridatia.shwelink.model.M_GetAddJobTechnicialType;
import com.pridatia.shwelink.model.M_GetClientAndIpStatus;
import com.pridatia.shwelink.model.M_GetTechnicialCoupon;
import com.pridatia.shwelink.model.M_GetTechnicialCustomer;
import com.pridatia.shwelink.model.M_GetTechnicialNotifications;
import com.pridatia.shwelink.model.M_JobDetailData;
import com.pridatia.shwelink.model.M_List_Job_activity;
import com.pridatia.shwelink.model.M_SetAddJobDetail;

import java.util.ArrayList;
import java.util.List;

public final class File_Confix_Data {

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    public static class Extra {
        public static final String IMAGES = "IMAGES";
        public static final String IMAGE_POSITION = "IMAGE_POSITION";
    }

    public static int imagePosition;
    public static int select;

    public static int potition_detail;
    public static int potition_Notifications;
    public static int technicial_skill_id;
    public static int getCustomer_id;
    public static int getCoupon_id;
    /**
     * selectPotifion and selectTab start at 1, while the other int fields start at Java's default
     * of 0.
     */
    public static int selectPotifion = 1;
    public static int selectTab = 1;
    public static int selectTabAtPosition;
    public static int potition_selecttpye;
    public static String customer_name = "";
    /**
     * customer_address, zipcode, latitude, longitude and state start as a single space, while
     * customer_name and customer_telephone start empty. An emptiness test therefore treats the
     * former as filled before any value is set.
     */
    public static String customer_address = " ";
    public static String customer_telephone = "";
    public static String customer_zipcode = " ";
    public static String customer_latitude = " ";
    public static String customer_longitude = " ";
    public static String customer_state = " ";
    public static String address ="";
    public static String jobtype ="";

    /**
     * Stay 0.0 until the first map tap in AddLocationLatLon, which writes them together with the
     * string forms customer_latitude and customer_longitude.
     */
    public static double latitude_up;
    public static double longitude_up;

    /**
     * All start as a single space. device_token is replaced by CMApplication when OneSignal
     * reports the user id.
     */
    public static String year = " ";
    public static String month = " ";
    public static String pincode = " ";
    public static String device_token = " ";
    public static String getToken = " ";



    public static String PASSCODE = " ";
    /**
     * Response objects are null until a screen assigns them, so readers must handle null.
     */
    public static M_GetAddJobTechnicialType getAddJobTechnicialType;
    public static M_JobDetailData data_list_JobDetailData;
    public static M_SetAddJobDetail jobDetail;
    public static M_GetTechnicialCustomer technicialCustomer;
    public static ArrayList<String> XMENArray;
    public static GetJobImageTask data_list_GetJobImageTask;
    public static Api_Data_TechnicialSignin data_list_TechnicialSignin;
    public static Api_Data_SetTechnicialPinCode data_list_SetTechnicialPinCode;
    public static Api_Data_CheckTechnicialLoginByPinCode data_list_CheckTechnicialLoginByPinCode;
    public static M_GetClientAndIpStatus checkGetClientAndIpStatus;
    public static GetJobHistorySummary data_list_GetJobHistorySummary;
    public static GetJobHistoryListByMonthAndYear getJobHistoryListByMonthAndYear;
    public static GetJobHistoryDetail getHistoryDetail;
    public static GetJobSummaryPage getJobSummaryPage_list;
    public static GetTechnicialData data_list_GetTechnicialData;
    public static M_GetTechnicialCoupon getCoupon;
    public static M_GetTechnicialNotifications getNotifications;

    public static List<M_List_Job_activity.JobListBean> JobListBean_;
    /**
     * Defaults to false. AddLocationLatLon sets it to true on a map tap or submit, and to false on
     * cancel or back.
     */
    public static boolean check_add_data;
}
