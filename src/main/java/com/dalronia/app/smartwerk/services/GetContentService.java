package com.dalronia.app.smartwerk.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalronia.app.smartwerk.model.ContentDatabaseHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This AsyncTask is using to download all of the content info from server.
 * Its result will be stored in a SQLite database for using further.
 * This AsyncTask will run in a background thread.
 *
 */
public class GetContentService extends AsyncTask<String, Void, Void> {

    private Context appContext;
    private String Error = null;
    private String Content;
    private String ContentJson;

    ContentDatabaseHandler db;
    public GetContentService(Context con) {
        // Just put context of app here
        this.appContext = con;
    }


    /**
     * Sent as the request body. Writing to the output stream of an HTTP connection with doOutput
     * set makes it a POST.
     */
    String data = "";

    @Override
    protected void onPreExecute() {
        // Initiate SQLite database helper object
        db = new ContentDatabaseHandler(appContext);
    }

    /**
     * Only urls[0] is used; any further URLs are ignored.
     */
    @Override
    protected Void doInBackground(String... urls) {
        BufferedReader reader = null;

        try {
            // Defined URL  where to send data
            URL url = new URL(urls[0]);

            // Send POST data request
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            // Get the server response
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;

            // Read Server Response
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line);
            }

            // catch all the received data in Content String
            Content = sb.toString();

            // simple string concatenation to convert InputData to a JSONArray String
            ContentJson = "{\"Android\":" + Content + "}";
        } catch (Exception ex) {
            // On failure, ContentJson stays null and only the message is kept for onPostExecute.
            Error = ex.toString();
        } finally {
            try {
                // reader is still null if the failure came before the response was opened. The
                // resulting exception is swallowed here.
                reader.close();
            } catch (Exception ex) {
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // A failed fetch has nothing to parse.
        if (Error != null) {
            Log.i("GetContentService", Error);
            return;
        }
        try {
            // using this to parse the received String to JSONArray
            JSONObject jsonResponse = new JSONObject(ContentJson);
            // Returns null when the key is missing or the value is not an array.
            JSONArray jsonMainNode = jsonResponse.optJSONArray("Android");
            // Get JSONArray length to indicate number of available items
            int lengthJsonArr = jsonMainNode.length();
            System.out.println("\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3");
            System.out.println("Content are: " + jsonMainNode);
            System.out.println("\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3\u00a3");

            for (int i = 0; i < lengthJsonArr; i++) {
                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                // Get all items one by one from JsonArray initial fields after fields from database
                String text = jsonChildNode.optString("text");
                String title = jsonChildNode.optString("title");
                String thumb = jsonChildNode.optString("thumb");
                int ts = jsonChildNode.optInt("ts");

                System.out.println("Title: " + title);
                System.out.println("Text: " + text);
                System.out.println("ts: " + ts);
                System.out.println("Thumbnail: " + thumb);


                // Insert received items in to SQLite database
                db.insertNewContentItem(title, "", text, thumb, ts, "shelat");
            }
            System.out.println("OWaysssssssssssssssssssssssssssssssssss 222222222222222222222222");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
