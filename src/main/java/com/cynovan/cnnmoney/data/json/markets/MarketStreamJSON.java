/*
 * Turns a stream response into an array of sections, each holding an id, a name and the cards that
 * parsed as valid. The outer object and every section carry their own validity flag. A
 * JSONException while walking the sections array marks the outer object invalid, while a section's
 * own errors mark only that section.
 */
package com.cynovan.cnnmoney.data.json.markets;

import com.cynovan.cnnmoney.data.json.streams.StreamCardJSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketStreamJSON {
    private MarketStreamSection[] sections;

    private boolean isValid = true;

    /**
     * Null input is marked invalid. A missing or empty "sections" array still counts as valid and
     * leaves sections null, so callers must check for null as well as isValid.
     */
    public MarketStreamJSON(JSONObject data) {
        if (data != null) {
            try {
                if (data.has("sections")) {
                    JSONArray secData = data.getJSONArray("sections");
                    if (secData != null && secData.length() > 0) {
                        sections = new MarketStreamSection[secData.length()];
                        for (int i = 0; i < secData.length(); i++) {
                            // If element i is not an object, the exception leaves the array partly
                            // filled, with null in slot i and in every slot after it.
                            sections[i] = new MarketStreamSection(secData.getJSONObject(i));
                        }
                    }
                }
                setValid(true);
            } catch (JSONException e) {
                e.printStackTrace();
                setValid(false);
            }
        } else {
            setValid(false);
        }
    }

    public MarketStreamSection[] getSections() {
        return sections;
    }

    public void setSections(MarketStreamSection[] sections) {
        this.sections = sections;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    /**
     * MarketStreamSection is a non-static inner class, so each section keeps a reference to the
     * MarketStreamJSON that created it.
     */
    public class MarketStreamSection {
        private StreamCardJSON[] cards;

        private String uid;

        private String name;

        private boolean isValid = true;

        /**
         * Null data skips all parsing and leaves isValid at its initial true. The outer
         * constructor, by contrast, marks null input invalid.
         */
        public MarketStreamSection(JSONObject data) {
            if (data != null) {
                try {
                    if (data.has("id")) {
                        setUid(data.getString("id"));
                    }
                    if (data.has("name")) {
                        setName(data.getString("name"));
                    }
                    if (data.has("cards")) {
                        JSONArray cardData = data.getJSONArray("cards");
                        if (cardData != null && cardData.length() > 0) {
                            ArrayList<StreamCardJSON> _cards = new ArrayList<StreamCardJSON>();
                            for (int i = 0; i < cardData.length(); i++) {
                                StreamCardJSON _c = new StreamCardJSON(cardData.getJSONObject(i));
                                // Cards that report themselves invalid are dropped, so the result
                                // can be shorter than the input: five cards with two invalid give
                                // an array of three. If every card is invalid, cards is an empty
                                // array, whereas a missing or empty cards list leaves it null.
                                if (_c.isValid()) {
                                    _cards.add(_c);
                                }
                            }
                            setCards(_cards.toArray(new StreamCardJSON[_cards.size()]));
                        }
                    }
                    setValid(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    setValid(false);
                }
            }
        }

        public StreamCardJSON[] getCards() {
            return cards;
        }

        public void setCards(StreamCardJSON[] cards) {
            this.cards = cards;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isValid() {
            return isValid;
        }

        public void setValid(boolean isValid) {
            this.isValid = isValid;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }


    }
}
