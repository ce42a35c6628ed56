/*
 * Keeps, for one video player, a list of saved state Bundles with at most one per UI state, and
 * tracks which of them is active. setBundle clones an incoming Bundle and puts it in place of any
 * stored Bundle with the same ui_state. setActiveBundle and markActive set the active and
 * was_active flags across the list, and getActiveBundle, getBundle and getVideoUID read back from
 * it. The static helpers clone, log, read the UI state of, and copy keys between Bundles, and need
 * no instance.
 */
package com.cynovan.cnnmoney.data;

import android.os.Bundle;
import android.util.Log;

import com.cynovan.cnnmoney.ui.fragments.VideoPlayerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class VideoPlayerData
{
    private static final String       TAG                                       = VideoPlayerData.class.getSimpleName();

    /**
     * Saved states in list order; setBundle keeps at most one per ui_state value, and the newest
     * is always at the end.
     */
    private List<Bundle> mVideoStateBundles;
    /**
     * video_id of the last non-empty Bundle given to setBundle, or empty when that Bundle had
     * none; getVideoUID prefers it over scanning the list.
     */
    private String mVideoId;

    /**
     * Keys that logBundle prints, matched ignoring case; all other keys are left out of the log.
     */
    public static String[] logWhitelist = new String[]{"current_video_index", "needs_resume", "seek_to_pos", "volume", "video_title", "active", "ui_state", "content_source"};
    public static String[]      copyWhitelist                             = new String[]{"current_video_index", "needs_resume", "seek_to_pos", "volume"};
    /**
     * Shaped for the blacklist parameter of copyKeys; a copy made with it drops identity, URL, ad
     * and UI-flag keys.
     */
    public static String[] copyBlacklist = new String[]{"uid", "player_type", "video_id", "video_parent_id", "video_title", "video_url", "video_urls", "play_on_prepared", "ad_metadata", "max_bitrate", "fw_network_id", "fw_ads_url", "fw_profile", "fw_site_section_id", "fw_video_asset_id", "fw_video_duration", "fw_video_mstream", "fw_ad_sensitive", "active", "was_active", "closing", "fullscreen_horizontal", "ui_state", "fullscreen_lock", "orientation_portrait", "shareUrl"};

    /**
     * Starts with an empty list and stores the given Bundle through setBundle, which reads the
     * Bundle before any null check, so it must not be null.
     */
    public VideoPlayerData(Bundle bundle)
    {
        mVideoStateBundles = new ArrayList<>();
        setBundle(bundle);
    }

    /**
     * Returns the first Bundle in list order whose active flag is true, or null when none is;
     * resetting bundle to null on each pass keeps a non-matching last element from being returned.
     */
    public Bundle getActiveBundle()
    {
        Bundle bundle = null;
        for(int i = 0;i < mVideoStateBundles.size();i++)
        {
            bundle = mVideoStateBundles.get(i);
            if(bundle.getBoolean("active")) break;
            bundle = null;
        }

        return bundle;
    }

    /**
     * Sets each stored Bundle's active flag to true only when its ui_state equals the given
     * Bundle's and isActive is true, and false otherwise; the given Bundle itself is not stored.
     * Example: stored inline and fullscreen Bundles, called with a fullscreen Bundle and true,
     * leaves fullscreen active with was_active false, and inline inactive with was_active set to
     * whether it was active before.
     */
    public void setActiveBundle(Bundle bundle, boolean isActive)
    {
        Log.d(TAG, "setActiveBundle()");
        VideoPlayerFragment.VideoPlayerUIState activeUIState = VideoPlayerFragment.VideoPlayerUIState.Unknown;
        if(bundle != null)
        {
            // A missing ui_state reads as 0 and is mapped through fromInt.
            activeUIState = VideoPlayerFragment.VideoPlayerUIState.fromInt(bundle.getInt("ui_state", 0));
        }

        //check if any existing bundles match the current one
        Bundle existingBundle = null;
        for(int i = 0;i < mVideoStateBundles.size();i++)
        {
            existingBundle = mVideoStateBundles.get(i);
            if(existingBundle != null)
            {
                VideoPlayerFragment.VideoPlayerUIState existingUIState = VideoPlayerFragment.VideoPlayerUIState.fromInt(existingBundle.getInt("ui_state"));
                if (existingUIState == activeUIState && isActive && bundle != null)
                {
                    markActive(existingBundle, true);
                } else
                {
                    markActive(existingBundle, false);
                }
            }
        }
    }

    /**
     * was_active records whether a Bundle was active just before it was deactivated; activating a
     * Bundle clears it again.
     */
    private void markActive(Bundle bundle, boolean isActive)
    {
        boolean isCurrentlyActive = bundle.getBoolean("active", false);
        VideoPlayerFragment.VideoPlayerUIState uiState = VideoPlayerFragment.VideoPlayerUIState.fromInt(bundle.getInt("ui_state"));
        if(isActive)
        {
            Log.d(TAG, "setActiveBundle() Activate Bundle: "+uiState);
            bundle.putBoolean("active", isActive);
            bundle.putBoolean("was_active", false);
        }else
        {
            Log.d(TAG, "setActiveBundle() Deactivate Bundle: "+uiState);
            bundle.putBoolean("active", false);
            bundle.putBoolean("was_active", isCurrentlyActive);
        }
    }

    /**
     * Prefers mVideoId, otherwise scans for the first Bundle with a non-empty video_id. If none
     * has one, the result is whatever the last Bundle held, which may be null or empty; that case
     * is only logged.
     */
    public String getVideoUID()
    {
        String uid = "";

        if (mVideoId != null && !mVideoId.isEmpty())
        {
            uid = mVideoId;
        }else if (mVideoStateBundles.size() > 0)
        {
            Bundle bundle = null;
            for(int i = 0;i < mVideoStateBundles.size();i++)
            {
                bundle = mVideoStateBundles.get(i);
                uid = bundle.getString("video_id");
                if(uid != null && !uid.isEmpty()) break;

            }

        }

        if(uid == null || uid.isEmpty())
        {
            Log.d(TAG, "invalid unique id");
        }

        return uid;
    }

    public void setBundle(Bundle bundle)
    {
        // Cloned so later puts on the caller's Bundle do not change the stored state; the copy is
        // shallow, so nested objects are still shared.
        Bundle videoPlayerSavedState = cloneBundle(bundle);
        Bundle existingBundle = null;
        if(bundle.getInt("ui_state") == 0)
        {
            Log.d("","");
        }
        if(videoPlayerSavedState != null && !videoPlayerSavedState.isEmpty())
        {
            // Overwritten on every non-empty call, with an empty value when the new Bundle has no
            // video_id.
            mVideoId = videoPlayerSavedState.getString("video_id", "");

           //cycles through bundles and compares uistates
            for(Bundle tempBundle: mVideoStateBundles)
            {
                // A stored Bundle without ui_state reads as 0, while the incoming one falls back
                // to the Unknown value.
                if(tempBundle.getInt("ui_state") == videoPlayerSavedState.getInt("ui_state", VideoPlayerFragment.VideoPlayerUIState.toInt(VideoPlayerFragment.VideoPlayerUIState.Unknown)))
                {
                    existingBundle = tempBundle;
                    break;
                }

            }

            //if there is an existing bundle replace it with current bundle passed in
            if(existingBundle != null)
            {
                // Removing and then appending moves the replacement to the end of the list, so its
                // order follows how recently each UI state was set.
                mVideoStateBundles.remove(existingBundle);
            }

            mVideoStateBundles.add(videoPlayerSavedState);
        }

        Log.d(TAG, "setBundle() "+getVideoUID());
        logBundle(TAG, "setBundle()", videoPlayerSavedState);
    }

    /**
     * Collects every stored Bundle whose value under key matches value, in list order; null
     * entries are logged and skipped.
     */
    private List<Bundle> getBundles(String key, Object value)
    {
        Bundle bundle = null;
        List<Bundle> bundles = new ArrayList<>();

        for(int i = 0;i <  mVideoStateBundles.size();i++)
        {
            bundle = mVideoStateBundles.get(i);
            if (bundle != null)
            {
                // reference comparison of the stored value
                Object val = bundle.get(key);
                if(val == value)
                {
                    bundles.add(bundle);
                }
            } else
            {
                Log.d(TAG, "getBundles() bundle is null    ");
            }
        }

        return bundles;
    }

    /**
     * Returns the first match, or null when there is none; when several match, the count and the
     * first Bundle's contents are logged.
     */
    private Bundle getBundle(String key, Object value)
    {
        Bundle outbundle = null;
        List<Bundle> bundles = getBundles(key, value);

        if(bundles.size() > 1)
        {
            Log.d(TAG, "getBundle() size: "+bundles.size());
            logBundle(TAG, "getBundle()", bundles.get(0));
            outbundle = bundles.get(0);
        }else if(bundles.size() == 1)
        {
            outbundle = bundles.get(0);
        }

        return outbundle;
    }

    public Bundle getBundle(VideoPlayerFragment.VideoPlayerUIState videoPlayerUIState)
    {
        return getBundle("ui_state", VideoPlayerFragment.VideoPlayerUIState.toInt(videoPlayerUIState));
    }

    /**
     * Returns null for null input, so callers must check the result before using it.
     */
    public static Bundle cloneBundle(Bundle bundle)
    {
        Bundle bundleClone = null;
        if(bundle != null)
        {
            bundleClone = new Bundle(bundle);

        }else
        {
            Log.d(TAG, "cloneBundle() bundle is null    ");
        }

        return bundleClone;
    }

    /**
     * Prints the keys that appear in logWhitelist in sorted order: Strings in quotes, ui_state as
     * its enum name, and other values in their string form, followed by a line holding only the
     * message. inWhiteList ends false exactly when the key matches a list entry, and only those
     * keys are printed.
     */
    public static void logBundle(String TAG, String message, Bundle bundle)
    {
        if(bundle != null)
        {
            boolean inWhiteList = true;
            SortedSet<String> sortedKeys = new TreeSet<>(bundle.keySet());
            for (String key : sortedKeys)
            {
                inWhiteList = true;
                for (int j = 0; j < logWhitelist.length; j++)
                {
                    if (key.equalsIgnoreCase(logWhitelist[j]))
                    {
                        inWhiteList = false;
                        break;
                    }
                }

                if (!inWhiteList)
                {
                    if(bundle.get(key) instanceof String) {
                        Log.d(TAG, message + key + " = " + "\"" + bundle.get(key) + "\"");
                    }else
                    {
                        if(key.equalsIgnoreCase("ui_state"))
                        {
                            Log.d(TAG, message + key + " = " + VideoPlayerFragment.VideoPlayerUIState.fromInt(bundle.getInt(key)).toString());

                        }else
                        {
                            Log.d(TAG, message + key + " = " + bundle.get(key));
                        }
                    }
                }
            }

            Log.d(TAG,  message+" ");
        }else
        {
            Log.d(TAG, message+" bundle is null");
        }
    }

    /**
     * Returns Unknown for a null Bundle; a Bundle without ui_state reads as fromInt(0).
     */
    public static VideoPlayerFragment.VideoPlayerUIState getVideoPlayerUIState(Bundle bundle)
    {
        VideoPlayerFragment.VideoPlayerUIState uiState = VideoPlayerFragment.VideoPlayerUIState.Unknown;
        if (bundle != null )
        {
            uiState = VideoPlayerFragment.VideoPlayerUIState.fromInt(bundle.getInt("ui_state", 0));
        }

        return uiState;
    }

    /**
     * Copies each key that is not on blacklist (ignoring case) and whose value is a String,
     * Integer, Long or Boolean; values of any other type are dropped. A null blacklist copies
     * every mapping through putAll, and nothing happens if either Bundle is null. Example: from
     * holding uid, seek_to_pos and volume, with copyBlacklist, copies only seek_to_pos and volume,
     * and only if they hold supported types.
     */
    public static void copyKeys(Bundle from, Bundle to, String[] blacklist)
    {
        if(from != null && to != null)
        {
            if(blacklist != null)
            {
                for (final String key : from.keySet())
                {
                    boolean blacklisted = false;
                    for (int i = 0; i < blacklist.length; i++)
                    {
                        if (key.equalsIgnoreCase(blacklist[i]))
                        {
                            blacklisted = true;
                            break;
                        }
                    }

                    if (!blacklisted)
                    {
                        final Object val = from.get(key);
                        if (val instanceof String)
                        {
                            to.putString(key, (String)val);
                        } else if (val instanceof Integer)
                        {
                            to.putInt(key, (Integer)val);
                        } else if (val instanceof Long)
                        {
                            to.putLong(key, (Long)val);
                        } else if (val instanceof Boolean)
                        {
                            to.putBoolean(key, (Boolean)val);
                        }
                    }
                }
            }else
            {
                to.putAll(from);
            }
        }
    }
}
