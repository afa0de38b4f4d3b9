package com.pridatia.shwelink;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.pridatia.shwelink.api.Api_Data_CheckTechnicialLoginByPinCode;
import com.pridatia.shwelink.api.Api_Data_TechnicialSignin;
import com.pridatia.shwelink.stub.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the tests: a fresh API replacement per test on url_Api's port, and waiting for callbacks. */
public abstract class AppTestBase {
    protected ApiServer server;
    private HttpServer down;

    @Before
    public void startServer() {
        server = ApiServer.start(URI_PORT());
    }

    @After
    public void stopServer() {
        server.stop();
        if (down != null) down.stop(0);
    }

    /** Takes the API replacement down: each request then gets HTTP 503 with a plain-text page, or with refuse no connection. */
    protected void serverDown(boolean refuse) throws Exception {
        server.stop();
        if (refuse) return;
        down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI_PORT()), 0);
        down.createContext("/", ex -> {
            byte[] page = "Service Unavailable".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(503, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        down.start();
    }

    private static int URI_PORT() {
        return java.net.URI.create(RuntimeEnvironment.getApplication().getString(R.string.url_Api)).getPort();
    }

    /** Idles the main looper until the condition holds (loopj and OkHttp answers arrive through it). */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits for the activity to start another screen and returns its intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and shows the screen the intent names. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Posts one function to the API replacement as the app does; returns the answer's JSON. */
    protected static String post(String function, JSONObject body) throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        HttpURLConnection con = (HttpURLConnection) new URL(c.getString(R.string.url_Api) + function).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("username", c.getString(R.string.username));
        con.setRequestProperty("password", c.getString(R.string.password));
        con.setRequestProperty("secretkey", c.getString(R.string.secretkey));
        con.setRequestProperty("function", function);
        try (OutputStream os = con.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A technician signed in with passcode 123456, as the sign-in screens leave File_Confix_Data. */
    protected static void signIn() throws Exception {
        String signin = post("TechnicialSignin", new JSONObject().put("username", "tech01").put("password", "tech01pass"));
        File_Confix_Data.data_list_TechnicialSignin = new Gson().fromJson(signin, Api_Data_TechnicialSignin.class);
        Api_Data_TechnicialSignin.DataBean data = File_Confix_Data.data_list_TechnicialSignin.getData();
        JSONObject who = new JSONObject().put("technicial_id", data.getTechnicial_id())
                .put("storage_token", data.getStorage_token()).put("pincode", "123456");
        post("SetTechnicialPinCode", who);
        File_Confix_Data.pincode = "123456";
        File_Confix_Data.data_list_CheckTechnicialLoginByPinCode = new Gson().fromJson(
                post("CheckTechnicialLoginByPinCode", who), Api_Data_CheckTechnicialLoginByPinCode.class);
        File_Confix_Data.getToken = File_Confix_Data.data_list_CheckTechnicialLoginByPinCode.getToken();
    }

    /** Writes a real picture file into the camera's folder, where the album picker looks. */
    protected static File cameraPicture(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file;
    }

    /** Taps the photo slot, picks the named picture in the album picker, taps "Done" and hands its result back. */
    protected static void pick(Activity screen, int slot, String file) {
        screen.findViewById(slot).performClick();
        Intent album = shadowOf(screen).getNextStartedActivity();
        AlbumSelectActivity picker = launch(AlbumSelectActivity.class, album);
        ViewGroup page = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup rows = (ViewGroup) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(file)) rows.getChildAt(i).performClick();
        }
        page.getChildAt(0).performClick();
        shadowOf(screen).receiveResult(album, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
