/*
 * Parses a user-streams response into a count, a list of invalid stream ids and five parallel
 * arrays describing each of the user's streams. The constructor fills everything in one pass; the
 * setters only replace fields afterwards. The validity flag records whether that pass finished
 * without a JSONException, and it stays false when no data was given.
 */
package com.cynovan.cnnmoney.data.json.streams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStreamsJSON {


    private int count;
    private String[] invalidStreams;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String[] getInvalidStreams() {
        return invalidStreams;
    }

    public void setInvalidStreams(String[] invalidStreams) {
        this.invalidStreams = invalidStreams;
    }

    public MyStreamsJSON(JSONObject data) {
        if (data != null) {

            try {
                if (data.has("count")) {
                    int _cnt = data.getInt("count");
                    setCount(_cnt);
                }

                // invalidStreams stays null when the key is missing or the array is empty, so
                // callers must handle null rather than an empty array.
                if (data.has("invalid_stream_ids")) {
                    JSONArray _ar = data.getJSONArray("invalid_stream_ids");
                    if (_ar != null && _ar.length() > 0) {

                        invalidStreams = new String[_ar.length()];

                        for (int i = 0; i < _ar.length(); i++) {
                            invalidStreams[i] = _ar.getString(i);
                        }
                    }
                }

                if (data.has("user_streams")) {
                    JSONArray _ar = data.getJSONArray("user_streams");
                    if (_ar != null && _ar.length() > 0) {

                        // uid, url, created, modified and notifications are parallel arrays: index
                        // i in each describes the i-th entry of "user_streams". For example, with
                        // two entries, uid[1] and url[1] both come from the second entry's nested
                        // "stream" object.
                        int _c = _ar.length();

                        uid = new String[_c];
                        url = new String[_c];

                        created = new String[_c];
                        modified = new String[_c];

                        notifications = new boolean[_c];

                        // A missing key leaves that slot at its default, which is null for strings
                        // and false for notifications, so one entry can have an id but no url.
                        for (int i = 0; i < _ar.length(); i++) {
                            JSONObject _obj = _ar.getJSONObject(i);

                            if (_obj.has("created")){
                                created[i] = _obj.getString("created");
                            }

                            if (_obj.has("modified")){
                                modified[i] = _obj.getString("modified");
                            }

                            if (_obj.has("receive_notifications")){
                                notifications[i] = _obj.getBoolean("receive_notifications");
                            }

                            if (_obj.has("stream")){
                                JSONObject _st = _obj.getJSONObject("stream");
                                if (_st != null) {
                                    if (_st.has("id")) {
                                        uid[i] = _st.getString("id");
                                    }
                                    if (_st.has("url")) {
                                        url[i] = _st.getString("url");
                                    }
                                }
                            }
                        }
                    }
                }

                // Reached only when every read above succeeded; a JSONException at any point jumps
                // to the catch with the arrays partly filled.
                setValid(true);
            } catch (JSONException e) {
                e.printStackTrace();
                setValid(false);
            }


        }
    }

    /**
     * These fields have no initializers, so the values the constructor assigns to them stay in
     * place even though the declarations come after it.
     */
    private String[] uid;

    public String[] getUid() {
        return uid;
    }

    public void setUid(String[] uid) {
        this.uid = uid;
    }

    public String[] getUrl() {
        return url;
    }

    public void setUrl(String[] url) {
        this.url = url;
    }

    public String[] getCreated() {
        return created;
    }

    public void setCreated(String[] created) {
        this.created = created;
    }

    public String[] getModified() {
        return modified;
    }

    public void setModified(String[] modified) {
        this.modified = modified;
    }

    public boolean[] getNotifications() {
        return notifications;
    }

    public void setNotifications(boolean[] notifications) {
        this.notifications = notifications;
    }

    private String[] url;
    private String[] created;
    private String[] modified;
    private boolean[] notifications;

    private boolean isValid;

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }
}
