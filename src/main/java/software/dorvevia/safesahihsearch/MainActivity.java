/*
 * Runs a web search through the Custom Search JSON API and shows the results in a list. Each click
 * handler reads the query from the text box, writes a request URL into the shared url field and
 * starts a GetSearchItems task. The page handlers differ only in the start offset. The task
 * fetches the response off the main thread through HttpHandler and parses each result into a map
 * in its own list. On completion it binds that list to the ListView with a fresh SimpleAdapter.
 * The url field must be set before execute(), because doInBackground reads it from the worker
 * thread.
 */
package software.dorvevia.safesahihsearch;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private String TAG = MainActivity.class.getSimpleName();

    private ListView lv;
    public String url;
    public EditText editTextInput;
    ArrayList<HashMap<String, String>> itemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        editTextInput = findViewById(R.id.editTextInput);

        // Created once and cleared by every search; each adapter wraps its task's list, not this same
        // instance.
        itemList = new ArrayList<>();
        lv = findViewById(R.id.list);

    }


    /**
     * Both branches build the same request with no start parameter, so the first page of results
     * is asked for; only the branch taken when lv exists clears itemList first.
     */
    public void onSearchClick(View v) {
        if (lv == null) {
            String search = editTextInput.getText().toString();
            // The query is percent-encoded, so "a b" becomes q=a%20b and "a&b" becomes q=a%26b.
            url = "https://www.googleapis.com/customsearch/v1?key=YOUR_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&q="+Uri.encode(search)+"&gsc.sort=";
            new GetSearchItems().execute();
        }
        else{
            itemList.clear();
            String search = editTextInput.getText().toString();
            url = "https://www.googleapis.com/customsearch/v1?key=YOUR_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&q="+Uri.encode(search)+"&gsc.sort=";
            new GetSearchItems().execute();
        }


    }
    public void page1(View v) {
        // Each background task fills its own list, not this itemList. This way each
        // page replaces the previous results instead of adding to them.
        itemList.clear();
        String search = editTextInput.getText().toString();
        url = "https://www.googleapis.com/customsearch/v1?key=YOUR_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&q="+Uri.encode(search)+"&gsc.sort=";
        new GetSearchItems().execute();
    }
    /**
     * Pages step by ten through the start parameter: page2 asks for results from the 11th onward,
     * page7 from the 61st, and page1 omits start.
     */
    public void page2(View v) {
        itemList.clear();
        String search = editTextInput.getText().toString();
        url = "https://www.googleapis.com/customsearch/v1?key=YOUR_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&q="+Uri.encode(search)+"&gsc.sort=&start=11";
        new GetSearchItems().execute();
    }
    public void page3(View v) {
        itemList.clear();
        String search = editTextInput.getText().toString();
        url = "https://www.googleapis.com/customsearch/v1?key=YOUR_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&q="+Uri.encode(search)+"&gsc.sort=&start=21";
        new GetSearchItems().execute();
    }
    public void page4(View v) {
        itemList.clear();
        String search = editTextInput.getText().toString();
        url = "https://www.googleapis.com/customsearch/v1?key=YOUR_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&q="+Uri.encode(search)+"&gsc.sort=&start=31";
        new GetSearchItems().execute();
    }
    public void page5(View v) {
        itemList.clear();
        String search = editTextInput.getText().toString();
        url = "https://www.googleapis.com/customsearch/v1?key=YOUR_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&q="+Uri.encode(search)+"&gsc.sort=&start=41";
        new GetSearchItems().execute();
    }
    public void page6(View v) {
        itemList.clear();
        String search = editTextInput.getText().toString();
        url = "https://www.googleapis.com/customsearch/v1?key=YOUR_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&q="+Uri.encode(search)+"&gsc.sort=&start=51";
        new GetSearchItems().execute();
    }
    public void page7(View v) {
        itemList.clear();
        String search = editTextInput.getText().toString();
        url = "https://www.googleapis.com/customsearch/v1?key=YOUR_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&q="+Uri.encode(search)+"&gsc.sort=&start=61";
        new GetSearchItems().execute();
    }

    /**
     * Async task class to get json by making HTTP call
     */
    public class GetSearchItems extends AsyncTask<Void, Void, Void> {
        // This task's own list: no other task adds to it.
        private final ArrayList<HashMap<String, String>> results = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so this toast can be shown directly, unlike the
            // ones raised from doInBackground.
            Toast.makeText(MainActivity.this,  "SearchResults are downloading", Toast.LENGTH_LONG).show();
        }

        @Override
        public Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);


            // The whole response body is logged, including the null case, at error level.
            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray items = jsonObj.getJSONArray("items");

                    // looping through All items
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject c = items.getJSONObject(i);

                        // Each getString throws if its key is absent. One item without a snippet
                        // therefore stops the loop there, keeping the items already added.
                        String title = c.getString("title");
                        String link = c.getString("link");
                        String displayLink = c.getString("displayLink");
                        String formattedUrl = c.getString("formattedUrl");
                        String snippet = c.getString("snippet");

                        // tmp hash map for single item
                        HashMap<String, String> item = new HashMap<>();

                        // adding each child node to HashMap key => value
                        item.put("title", title);
                        item.put("link", link);
                        item.put("displayLink", displayLink);
                        item.put("formattedUrl", formattedUrl);
                        item.put("snippet", snippet);

                        // adding item to results
                        results.add(item);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the main thread, and doInBackground runs on a worker
                    // thread, hence runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server. Check LogCat for possible errors!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            // The task produces no value; onPostExecute still runs after a failure and binds
            // whatever results holds, possibly nothing.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);



            // Only title, link and snippet are mapped to row views in that order; displayLink and
            // formattedUrl stay in each map but are not displayed.
            ListAdapter adapter = new SimpleAdapter(
                    MainActivity.this, results,
                    R.layout.list_item, new String[]{"title", "link",
                    "snippet"}, new int[]{R.id.title,
                    R.id.link, R.id.snippet});

            // A new adapter is set after every search, so the list shows whatever results holds
            // when the task finishes.
            lv.setAdapter(adapter);

            // Each finished task replaces the listener along with the adapter.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // These values come from the clicked row's TextViews, which SimpleAdapter
                    // filled from the title, link and snippet keys of the map at that position.
                    String Title = ((TextView) view.findViewById(R.id.title)).getText().toString();
                    String Display = ((TextView) view.findViewById(R.id.link)).getText().toString();
                    String desc = ((TextView) view.findViewById(R.id.snippet)).getText().toString();

                }
            });

        }

    }
}
