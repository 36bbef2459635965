package ca.norrivan.hgschoolapp;

import android.content.Context;
import android.os.AsyncTask;

class UpdateChannelTasks extends AsyncTask<String, String, String> {

    Context context = null;
    JSONParser jParser = new JSONParser();
    String channel = "";
    TodoProvider provider = null;
    TodoProvider.MSDTasks delegate = null;

    //------------------------------------------------------------
    //  ~ Constructor ~
    //------------------------------------------------------------

    public UpdateChannelTasks(Context ctx, String channelkey, TodoProvider prov, TodoProvider.MSDTasks del) {
        // Each argument is kept as given; none of them is checked for null.
        context = ctx;
        channel = channelkey;
        provider = prov;
        delegate = del;
    }

    // ---UI actions---
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(String... args) {return null; }

    protected void onPostExecute(String result) {
    }

}
