package com.cynovan.cnnmoney.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

/**
 * Handles the paragraph and bullet tags of a card teaser; the line breaks are already in the text.
 * A bullet's text gets a bullet mark; other tags are ignored.
 */
public class CustomTagHandler implements Html.TagHandler {

    private static final String BULLET = "bullet";

    private final Context mContext;
    /**
     * -1 while no bullet is open.
     */
    private int mBulletStart = -1;

    public CustomTagHandler(Context context) {
        mContext = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!BULLET.equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            mBulletStart = output.length();
        } else if (mBulletStart >= 0 && mBulletStart < output.length()) {
            // 8dp gap between the mark and the text; exclusive, so text appended later is not
            // pulled into the bullet.
            output.setSpan(new BulletSpan((int) DisplayUtils.dpToPx(mContext, 8)), mBulletStart, output.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBulletStart = -1;
        }
    }
}
