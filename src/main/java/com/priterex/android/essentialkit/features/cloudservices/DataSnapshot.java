package com.priterex.android.essentialkit.features.cloudservices;

import com.priterex.android.essentialkit.utilities.StringUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON data of one snapshot. The tag and version code are kept inside the data under meta
 * keys, so they travel with the contents that are committed.
 */
public class DataSnapshot {
    private static final String TAG_KEY = "cloud-services-tag";
    private static final String VERSION_CODE_KEY = "cloud-services-version-code";
    private static final List<String> META_KEYS = Arrays.asList(TAG_KEY, VERSION_CODE_KEY);

    JSONObject data;

    public DataSnapshot(JSONObject data) {
        this.data = data;
    }

    /**
     * Parses snapshot contents; empty contents, as of a snapshot just created, give an empty object.
     */
    public DataSnapshot(byte[] contents) throws JSONException {
        this(contents == null || contents.length == 0 ? new JSONObject() : new JSONObject(new String(contents, StringUtil.CHAR_SET)));
    }

    public long getTag() {
        return data.optLong(TAG_KEY, 0);
    }

    public void setTag(long tag) {
        putMeta(TAG_KEY, tag);
    }

    public void setVersionCode(int versionCode) {
        putMeta(VERSION_CODE_KEY, versionCode);
    }

    private void putMeta(String key, long value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void removeMetaKeys(List<String> keys) {
        keys.removeAll(META_KEYS);
    }
}
