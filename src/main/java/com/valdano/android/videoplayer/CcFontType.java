/*
 * Closed-caption font types as int constants, grouped under a source-retention annotation that the
 * compiler discards after compiling.
 */
package com.valdano.android.videoplayer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface CcFontType {
    @Retention(RetentionPolicy.SOURCE)
    @interface  FontType {
        int DEFAULT = 0;
        int MONOSPACED_SERIF = 1;
        int PROPORTIONAL_SERIF = 2;
        int MONOSPACED_SANS_SERIF = 3;
        int PROPORTIONAL_SANS_SERIF = 4;
        int CASUAL = 5;
        int CURSIVE = 6;
        int SMALL_SCAPS = 7;
    }
}
