/*
 * Reads the ad unit and spec strings for a section from a JSON object and records whether the read
 * succeeded.
 */
package com.cynovan.cnnmoney.data.json.streams;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionAdInfoJSON {
    private static final String TAG = SectionAdInfoJSON.class.getSimpleName();

    /**
     * Stays false when data is null. It becomes true once the keys are read, even if both are
     * absent and their fields stay null.
     */
    protected boolean isValid = false;
    protected String adunit;
    protected String connect;
    protected String spec;

    public SectionAdInfoJSON(JSONObject data) {
        try {
            String value;
            if (data != null) {
                if (data.has("adUnit")) {
                    value = data.getString("adUnit");
                    if (value != null) {
                        setAdunit(value);
                    } else {
                        log("adUnit");
                    }
                }


                if (data.has("spec")) {
                    value = data.getString("spec");
                    if (value != null) {
                        setSpec(value);
                    } else {
                        log("spec");
                    }
                }

                setIsValid(true);
            }
        } catch (JSONException e) {
            // If the exception comes from reading spec, adunit keeps the value already set.
            setIsValid(false);
            e.printStackTrace();
        }

    }

    public boolean isValid() {
        return isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    public String getAdunit() {
        return adunit;
    }

    private void setAdunit(String adunit) {
        this.adunit = adunit;
    }


    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    /**
     * Writes to the Android error log under the class's simple name, naming the key that was
     * missing or invalid.
     */
    private static void log(String v) {
        Log.e ( TAG, "missing or invalid value: "+v );
    }
}
