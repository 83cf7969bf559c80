/*
 * Downloads the URL from a fetch broadcast on a background task while the broadcast is held open.
 * onReceive checks the action, calls goAsync and passes the URL, the parse flag and the pending
 * result to a FetchTask. The task reads the whole reply as UTF-8 through fetch. When parse is set,
 * it rebroadcasts the parsed command under CommandReceiver's command action.
 */
package com.mivodor.dx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.mivodor.libs.ipps.CiscoIPPS;
import com.mivodor.libs.ipps.CiscoIPPSCommand;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the URL of a com.mivodor.dx.FETCH broadcast. Where parse is set, the reply is parsed
 * and sent on as a command.
 */
public class HttpFetchReceiver extends BroadcastReceiver {

    class FetchTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final String url;
        private final boolean parse;
        private final PendingResult pendingResult;

        FetchTask(Context context, String url, boolean parse, PendingResult pendingResult) {
            this.context = context;
            this.url = url;
            this.parse = parse;
            this.pendingResult = pendingResult;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Any failure, such as a malformed URL, an unreachable host or an error from the
            // parser, goes to the catch below and is only logged, so nothing is broadcast.
            try {
                String reply = fetch(url);
                Log.i("HttpFetchReceiver", "Fetched: " + url);
                if (parse) {
                    CiscoIPPSCommand command = CiscoIPPS.parse(reply);
                    // A reply that parses to no command is logged, not thrown, so no command
                    // broadcast goes out.
                    if (command != null) {
                        Intent i = new Intent(CommandReceiver.BROADCAST_COMMAND);
                        Bundle extras = new Bundle();
                        extras.putSerializable(CommandReceiver.COMMAND_EXTRA, command);
                        i.putExtras(extras);
                        context.sendBroadcast(i);
                    } else {
                        Log.e("HttpFetchReceiver", "No command in reply from " + url + ": " + reply);
                    }
                }
            } catch (Exception ex) {
                Log.e("HttpFetchReceiver", "Unable to fetch: " + url + " - " + Log.getStackTraceString(ex));
            } finally {
                // The pending result must be finished exactly once. finally does that after a
                // success, after a missing command and after an exception.
                pendingResult.finish();
            }
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("HttpFetchReceiver", "action: " + intent.getAction());
        if (intent.getAction().equals(CommandReceiver.BROADCAST_HTTP_FETCH)) {
            // goAsync is only valid inside onReceive. The application context is passed because
            // the task uses it after onReceive has returned. parse is false when the extra is
            // absent.
            new FetchTask(context.getApplicationContext(), intent.getStringExtra("URL"),
                    intent.getBooleanExtra("parse", false), goAsync()).execute();
        }
    }

    private String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read blocks until some bytes arrive and returns -1 at the end of the stream, which
            // ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
