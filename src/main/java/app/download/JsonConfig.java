/*
 * Loads JSON arrays shipped as assets and keeps each one in the shared data object, re-keyed by
 * one field of its entries. Callers use the singleton from getInstance, call load once per list
 * name, and then read data.
 */
package app.download;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data lists shipped in assets as &lt;name&gt;.json. load keeps each list in data[name] as an
 * object keyed by the value of keyField in each entry.
 */
public final class JsonConfig {
    private static final JsonConfig instance = new JsonConfig();
    /**
     * Shared by every caller through the singleton; load adds or replaces one key per list name.
     */
    public final JSONObject data = new JSONObject();

    public static JsonConfig getInstance() {
        return instance;
    }

    public void load(Context context, String name, String keyField) {
        // The asset is closed by try-with-resources whether parsing succeeds or not.
        try (InputStream is = context.getAssets().open(name + ".json")) {
            JSONArray list = new JSONArray(HttpUtils.readStream(is));
            JSONObject byKey = new JSONObject();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // Entries are keyed by keyField; a later entry with the same key replaces the
                // earlier one. For example, name "areas" and keyField "id" turn [{"id":"a"}] into
                // data.areas.a.
                byKey.put(item.getString(keyField), item);
            }
            data.put(name, byKey);
        } catch (Exception e) {
            // A missing asset, bad JSON or an entry without keyField is only printed, and data
            // keeps whatever it held for this name before.
            e.printStackTrace();
        }
    }
}
