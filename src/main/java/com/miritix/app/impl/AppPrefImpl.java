/*
 * Reads and writes app preferences in the default SharedPreferences of the App instance, which
 * prefs() opens on first use and then keeps. Each typed set writes one key, commits synchronously
 * and returns this for chaining. The typed get methods return the supplied default when the key is
 * absent. Enums are stored by ordinal, with -1 for null, and arbitrary objects as strings made by
 * App.serialize and read back with App.deserialize.
 */
package com.miritix.app.impl;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.EnumUtils;

import com.miritix.app.App;
import com.miritix.app.AppPrefs;

public class AppPrefImpl implements AppPrefs
{

    private SharedPreferences _prefs;

    public SharedPreferences prefs()
    {
        // The lookup is deferred, so App.instance() is not touched until a preference is first
        // needed.
        if (_prefs == null)
        {
            _prefs = PreferenceManager.getDefaultSharedPreferences(App.instance());            
        }
        return _prefs;
    }

    /** Get an enum value from a preferences value
     * 
     * @param prefName
     * @param defaultValue
     * @param enumClass
     */
    @SuppressWarnings("unchecked")
    public <T extends Enum<?>> T getEnumPref(String prefName, T defaultValue, Class<T> enumClass)
    {
        // Example: with a default of ordinal 0 and a stored 2, EnumUtils.getValue(enumClass, 2) is
        // returned; a stored -1, which is what the enum setter writes for null, returns
        // defaultValue.
        int ord = defaultValue == null ? -1 : defaultValue.ordinal();
        ord = prefs().getInt(prefName, ord);
        return (ord != -1) ? (T) EnumUtils.getValue(enumClass, ord) : defaultValue;
    }

    @Override
    public AppPrefImpl set(String key, int value)
    {
        SharedPreferences.Editor e = prefs().edit();
        e.putInt(key, value);
        // commit() writes to disk on the calling thread, and its success flag is ignored.
        e.commit();
        return this;
    }

    @Override
    public AppPrefImpl set(String key, Enum<?> value)
    {
        SharedPreferences.Editor e = prefs().edit();
        // Null is stored as -1, which both enum getters read back as their default.
        if (value != null)
            e.putInt(key, value.ordinal());
        else
            e.putInt(key, -1);
        e.commit();
        return this;
    }

    @Override
    public AppPrefImpl set(String key, boolean value)
    {
        SharedPreferences.Editor e = prefs().edit();
        e.putBoolean(key, value);
        e.commit();
        return this;
    }

    @Override
    public AppPrefImpl set(String key, String value)
    {
        SharedPreferences.Editor e = prefs().edit();
        e.putString(key, value);
        e.commit();
        return this;
    }

    @Override
    public AppPrefImpl set(String key, float value)
    {
        SharedPreferences.Editor e = prefs().edit();
        e.putFloat(key, value);
        e.commit();
        return this;
    }
    
    @Override
    public AppPrefImpl set(String key, long value)
    {
        SharedPreferences.Editor e = prefs().edit();
        e.putLong(key, value);
        e.commit();
        return this;
    }

    @Override
    public int get(String key, int def)
    {
        return prefs().getInt(key, def);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <TEnum extends Enum<?>> TEnum get(String key, TEnum def)
    {
        int ord = def == null ? -1 : def.ordinal();
        ord = prefs().getInt(key, ord);
        // A null default gives no enum class to read a stored ordinal as, so it is returned.
        return (ord != -1 && def != null) ? (TEnum) EnumUtils.getValue(def.getClass(), ord) : def;
    }

    @Override
    public boolean get(String key, boolean def)
    {
        return prefs().getBoolean(key, def);
    }

    @Override
    public String get(String key, String def)
    {
        return prefs().getString(key, def);
    }

    @Override
    public float get(String key, float def)
    {
        return prefs().getFloat(key, def);
    }
    
    @Override
    public long get(String key, long def) {
        return prefs().getLong(key, def);
    }
    
    public void set(String key, Object value, Class<?> type) {
        SharedPreferences.Editor editor = prefs().edit();
        try {
            // A null value removes the key, so has() and get(key, type) then treat it as absent.
            if (value == null) {
                editor.remove(key);
            }else {
                // The serialized string is written through set(key, String), which opens and
                // commits its own editor; editor here only carries the removal in the null case.
                String valueStr = App.serialize(value);
                set(key, valueStr);
            }
            editor.commit();
        }
        catch (Throwable t) {
            App.log().error(this, t);
        }
    }
    
    public <T> T get(String key, Class<T> type) {
        // Returns null for an absent key or when reading or deserializing fails; such failures are
        // logged, not thrown.
        if (prefs().contains(key)) {
            try {
                // A key stored as another type makes getString throw ClassCastException, which the
                // catch below logs.
                String valueStr = get(key, "");
                return App.deserialize(valueStr, type);
            }
            catch (Throwable e) {
                App.log().error(this, e);
            }
        }
        return null;
    }
    
    @Override
    public boolean has(String key) {
        return prefs().contains(key);
    }

}
