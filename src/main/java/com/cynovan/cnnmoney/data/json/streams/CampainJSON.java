/*
 * Turns a JSON object holding a "campaigns" array into an array of Campaign entries. Each entry
 * has a name, an id and a StreamJSON built from its nested "stream" object. The outer constructor
 * walks the array and hands each element to the inner class, which reads its own fields. Parse
 * errors are printed and swallowed, so callers get whatever was filled in before the failure.
 */
package com.cynovan.cnnmoney.data.json.streams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampainJSON {

    /**
     * Stays null when data is null, has no "campaigns" key or holds an empty array; otherwise it
     * has one slot per array element, in array order.
     */
    private Campaign[] campains;

    public Campaign[] getCampains() {
        return campains;
    }

    public void setCampains(Campaign[] campains) {
        this.campains = campains;
    }

    public CampainJSON(JSONObject data){

        if (data != null) {
            try {
                if (data.has("campaigns")) {
                    JSONArray camp = data.getJSONArray("campaigns");
                    if (camp != null && camp.length() > 0) {

                        campains = new Campaign[camp.length()];

                        for (int i = 0; i < camp.length(); i++) {
                            JSONObject _obj = camp.getJSONObject(i);

                            if (_obj != null) {
                                campains[i] = new Campaign(_obj);

                            }
                        }

                    }
                }
            } catch (JSONException e) {
                // A failure part-way through leaves the earlier slots filled and the rest null.
                e.printStackTrace();
            }
        }

    }


    public class Campaign{
        private String uid;
        private String name;
        private StreamJSON stream;

        public Campaign(JSONObject data){
            try {

                // Keys are read in the order name, id, stream, and an exception on one skips the
                // rest, so a bad id also leaves stream null.
                if (data.has("name")){
                    setName(data.getString("name"));
                }
                if (data.has("id")){
                    setUid(data.getString("id"));
                }

                if (data.has("stream")){
                    setStream(new StreamJSON(data.getJSONObject("stream")));
                }

            } catch (JSONException e){
                e.printStackTrace();
            }
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public StreamJSON getStream() {
            return stream;
        }

        public void setStream(StreamJSON stream) {
            this.stream = stream;
        }
    }

}
