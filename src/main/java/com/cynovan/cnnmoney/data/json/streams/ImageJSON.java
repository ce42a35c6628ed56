package com.cynovan.cnnmoney.data.json.streams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The renditions of one image, as a JSON array of {"url","width","height"} objects, kept with the
 * uid of the stream or content that owns them and the image type (a CARD_TYPE name). An element
 * that does not parse leaves a null slot.
 */
public class ImageJSON {

    private String _uid;
    private String imageType;
    private ImageObj[] imageObjects = new ImageObj[0];
    private boolean valid;

    public ImageJSON(JSONArray images, String parentUid, String imageType) {
        this._uid = parentUid;
        this.imageType = imageType;
        if (images != null) {
            imageObjects = new ImageObj[images.length()];
            for (int i = 0; i < images.length(); i++) {
                JSONObject j = images.optJSONObject(i);
                if (j != null && j.optString("url", "").length() > 0) {
                    try {
                        imageObjects[i] = new ImageObj(j.getString("url"),
                                Integer.parseInt(j.getString("width")),
                                Integer.parseInt(j.getString("height")));
                        valid = true;
                    } catch (Exception e) {
                        imageObjects[i] = null;
                    }
                }
            }
        }
    }

    public boolean isValid() {
        return valid;
    }

    public String get_uid() {
        return _uid;
    }

    public String getImageType() {
        return imageType;
    }

    public ImageObj[] getImageObjects() {
        return imageObjects;
    }

    /**
     * One rendition: its url and size in pixels.
     */
    public static class ImageObj {
        private final String url;
        private final int width;
        private final int height;

        public ImageObj(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
