package cn.fenbedex.fensib.framework.push;

import android.net.Uri;

import cn.fenbedex.corelib.core.ValueResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpServerBase;
import cn.fenbedex.corelib.core.Logger;

public class LocalWebServer extends HttpServerBase {

    private ValueResultCallback<Uri> listener;

    public LocalWebServer(int port) {
        super("127.0.0.2", port);
    }

    @Override
    public Response serve(Session session) {
        Uri uri = Uri.parse(session.getUri());

        Logger.log("robin +++ session " + session.getQueryParameterString() + " path " + uri.getPath());

        if ("/main".equals(uri.getPath()) && this.listener != null) {
            // only the parameters the main activity reads from its launch address
            Uri.Builder main = Uri.parse("sampleapp://sampleapp.example/main").buildUpon();
            for (String key : new String[]{"group", "room"}) {
                if (uri.getQueryParameter(key) != null) {
                    main.appendQueryParameter(key, uri.getQueryParameter(key));
                }
            }
            listener.onResult(main.build());
        }

        JSONObject data = new JSONObject();
        Response response = null;
        try {
            data.put("err_no", "0");
            response = newResponse(data.toString() + "");
            response.addHeader("Access-Control-Allow-Origin", "*");
            response.addHeader("Access-Control-Allow-Headers", "Origin, X-Requested-With, Content-Type, Accept");
        } catch (JSONException e) {
            response = newResponse("<!DOCTYPE html><html><body>"

                    + "Sorry, Can't Found the page!"

                    + "</body></html>\n");
        }

        return response;
    }

    public void setListener(ValueResultCallback<Uri> listener) {
        this.listener = listener;
    }
}
