/*
 * Reads and writes a single value in a private SharedPreferences file whose name and entry key are
 * both the given key, for use as a property delegate. The getter picks the typed accessor from the
 * runtime type of the default value, and the setter picks it from the type of the value passed.
 * Only Long, String, Integer, Boolean and Float are accepted; anything else throws
 * IllegalArgumentException.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.briratro.quickplay.App;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.reflect.KProperty;

public final class PreferenceProperty<T>  {
    public final T defaultValue;
    public final String key;

    // The preferences file is named after the key.
    public final Lazy prefs = kotlin.LazyKt.lazy(new Function0<SharedPreferences>() {
        @Override
        public SharedPreferences invoke() {
            return ((App) App.instanceDelegate.getValue(App.Companion, App.Companion.delegatedProperties[0]))
                    .getApplicationContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        }
    });

    public final Object getValue(KProperty property) {
        Object res;
        String name = key;
        T defaultValue = this.defaultValue;
        SharedPreferences prefs = (SharedPreferences) this.prefs.getValue();
        // The default fixes the type read back; a value stored under this key with a different
        // type makes the SharedPreferences getter throw ClassCastException.
        if (defaultValue instanceof Long) {
            res = prefs.getLong(name, ((Number) defaultValue).longValue());
        } else if (defaultValue instanceof String) {
            res = prefs.getString(name, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            res = prefs.getInt(name, ((Number) defaultValue).intValue());
        } else if (defaultValue instanceof Boolean) {
            res = prefs.getBoolean(name, ((Boolean) defaultValue).booleanValue());
        } else if (defaultValue instanceof Float) {
            res = prefs.getFloat(name, ((Number) defaultValue).floatValue());
        } else {
            throw new IllegalArgumentException("This type of data cannot be saved!");
        }
        if (res != null) {
            return res;
        } else {
            throw new NullPointerException();
        }
    }

    public final void setValue(KProperty property, Object value) {
        SharedPreferences.Editor editor = ((SharedPreferences) this.prefs.getValue()).edit();
        String name = key;
        if (value instanceof Long) {
            // apply commits to memory at once and writes to disk in the background, without
            // reporting failure.
            editor.putLong(name, ((Number) value).longValue()).apply();
        } else if (value instanceof String) {
            editor.putString(name, (String) value).apply();
        } else if (value instanceof Integer) {
            editor.putInt(name, ((Number) value).intValue()).apply();
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, ((Boolean) value).booleanValue()).apply();
        } else if (value instanceof Float) {
            editor.putFloat(name, ((Number) value).floatValue()).apply();
        } else {
            throw new IllegalArgumentException("This type of data cannot be saved!");
        }
    }

    public PreferenceProperty(String key, T defaultValue) {
        super();
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
