/*
 * Parses an "alerts" array into NotificationJSON entries, keeping each element at its position,
 * and sets a validity flag for the list as a whole.
 */
package com.cynovan.cnnmoney.data.json.streams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListJSON {

    private static final String TAG = NotificationListJSON.class.getSimpleName();

    private boolean isValid;
    /**
     * The constructor never sets this, so it starts false until setIsnotificationSeen is called.
     */
    private boolean isnotificationSeen;
    private NotificationJSON[] notifications;

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public NotificationListJSON(JSONObject data) {
        if (data != null) {
            try {
                if (data.has("alerts")) {

                    JSONArray array = data.getJSONArray("alerts");
                    // The array is sized to the full input, so an alert that is not valid leaves a
                    // null slot at its index and readers must skip nulls. An empty input yields a
                    // zero-length array.
                    notifications = new NotificationJSON[array.length()];

                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                           NotificationJSON _obj = new NotificationJSON(array.getJSONObject(i));
                            if (_obj != null && _obj.isValid()) {
                                notifications[i] = _obj;
                            }
                        }
                    }
                    // Set only when the "alerts" key exists; a response without it keeps the
                    // default false and leaves notifications null.
                    setValid(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                setValid(false);
            }
        } else {

            setValid(false);
        }
    }


    public boolean isnotificationSeen() {
        return isnotificationSeen;
    }

    public void setIsnotificationSeen(boolean isnotificationSeen) {
        this.isnotificationSeen = isnotificationSeen;
    }

    public NotificationJSON[] getNotifications() {
        return notifications;
    }

    public void setNotifications(NotificationJSON[] notifications) {
        this.notifications = notifications;
    }

}
