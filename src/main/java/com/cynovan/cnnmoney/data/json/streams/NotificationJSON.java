/*
 * Builds one alert from a JSON object: its id, body text, send time, share and content links, and
 * the title and thumbnail of the stream it belongs to. When an alert lists streams,
 * processStreamPriority turns them into StreamJSON objects and asks MyStreamsHelper which one to
 * use. The constructor then scans the list again to copy that stream's name and thumbnail. The
 * validity flag ends true unless data is null, the id is empty or a JSONException escapes the
 * constructor's own reads.
 */
package com.cynovan.cnnmoney.data.json.streams;

import android.support.annotation.NonNull;
import android.util.Log;

import com.cynovan.cnnmoney.utils.MyStreamsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationJSON {

    private String uid;
    private String url;
    private String title;
    private String body;
    private String stream;
    private String sent;
    private String share;
    private boolean isValid;
    private ImageJSON thumbImage;
    private int hasThumb;

    public NotificationJSON(JSONObject data) {
        try {
            if (data != null) {


                if (data.has("id")) {
                    String value = data.getString("id");
                    // An id key with an empty value marks the alert invalid and returns at once,
                    // so no other field is read. A missing id key instead leaves uid null and
                    // parsing continues.
                    if (value != null && !value.equalsIgnoreCase("")) {
                        setUid(value);
                    } else {
                        setValid(false);
                        return;
                    }
                }

                if (data.has("text")) {
                    String value = data.getString("text");
                    if (value != null) {
                        setBody(value);
                    }
                }

                // These defaults are set before the stream lookup, so title and url are "" and
                // hasThumb is 0 when no stream matches or no content_url is given.
                setTitle("");
                setUrl("");
                setHasThumb(0);

                if (data.has("streams")) {

                   JSONArray  _ar = data.getJSONArray("streams");

                    setStream(processStreamPriority(_ar));

                        // take title and thumbnail from the stream chosen as top priority
                        try {
                            // Compares each stream's uid with the chosen one, ignoring case, and
                            // copies only the first match. The title, thumbnail flag and image
                            // therefore all come from the same stream.
                            for (int i = 0; i< _ar.length(); i++){

                                StreamJSON streamObj;
                                streamObj = new StreamJSON(_ar.getJSONObject(i));
                                if (stream != null && streamObj.isValid()) {
                                    if (streamObj.getUid().equalsIgnoreCase(getStream())) {
                                        setTitle(streamObj.getName());
                                        setHasThumb(streamObj.getHasThumb());
                                        setImage(streamObj.getThumbImage());
                                        break;
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // Any exception here, including one from parsing a stream entry, ends
                            // the search without affecting the alert's validity.
                            Log.d(getClass().getSimpleName(),"bad");
                        }

                }


                if (data.has("sent")) {
                    String value = data.getString("sent");
                    if (value != null) {
                        setSent(value);
                    }
                }

                if (data.has("share_url")) {
                    String value = data.getString("share_url");
                    if (value != null) {
                        setShare(value);
                    }
                }

                if (data.has("content_url")) {
                    String value = data.getString("content_url");
                    if (value != null) {
                        setUrl(value);
                    }
                }

                setValid(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            setValid(false);

        }
    }


    /**
     * Returns "" for an empty array without calling the helper. Otherwise the slot of each stream
     * whose StreamJSON is not valid stays null, so the helper gets an array as long as the input,
     * with gaps. For example, three streams with the second invalid give [s0, null, s2]. On a
     * JSONException it prints the error, clears the flag and returns "".
     */
    @NonNull
    private String processStreamPriority(JSONArray data) {
        String ret = "";
        StreamJSON[] streamJsons = new StreamJSON[data.length()];
        if (data.length() > 0) {

            try {
                for (int i = 0; i < data.length(); i++){
                    StreamJSON js = new StreamJSON(data.getJSONObject(i));
                    if (js.isValid()){
                        streamJsons[i] = js;
                    }
                }

                ret = MyStreamsHelper.fetchMatchingTopStreamForAlerts(streamJsons);
            } catch (JSONException e){
                e.printStackTrace();
                setValid(false);
            }



        }

        return ret;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getSent() {
        return sent;
    }

    public void setSent(String sent) {
        this.sent = sent;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public ImageJSON getThumbImage(){
        return thumbImage;
    }

    public void setImage(ImageJSON image){
        thumbImage = image;
    }

    public int getHasThumb() {
        return hasThumb;
    }

    public void setHasThumb(int hasThumb) {
        this.hasThumb = hasThumb;
    }
}
