/*
 * ActiveAndroid table mapping a string key to text, which stores route Bundles as Base64 of their
 * marshalled Parcel. NavigationController writes to it through put when leaving a reusable route
 * and reads from it through getBundle when arriving.
 */
package com.miritix.ui.nav;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.miritix.app.App;

@Table(name = "RouteState")
public class RouteState extends Model {
	
	
    public static void put(String route,Bundle b){
    	// A null bundle deletes the stored entry instead of storing nothing.
    	if(b == null){
    		remove(route);
    		return;
    	}
    	String data = null;
    	Parcel parcel = null;
	    	parcel = Parcel.obtain();
	    	try {
	    		b.writeToParcel(parcel, 0);
	    		data = Base64.encodeToString(parcel.marshall(), Base64.DEFAULT);
	    	} catch (Exception e) {
	    		App.log().error(RouteState.class, e);
	    	} finally {
	    		parcel.recycle();
	    	}
    	// If marshalling failed, the error is logged and any existing entry is kept.
    	if(data!=null)
    		put(route, data);
    }
    
    public static void put(String route, String data) {
    	// Updates the row for the key or creates one; created is set only once, while data and
    	// lastAccess change on every put.
    	RouteState m = new Select().from(RouteState.class).where("Key = ?", route).executeSingle();
        if(m==null) {
        	m =new RouteState();
        	m.created = System.currentTimeMillis();
        	m.key = route;
        }
        m.data = data;
        m.lastAccess = System.currentTimeMillis();
        m.save();
        
    }
    public static RouteState get(String route) {
    	return new Select().from(RouteState.class).where("Key = ?", route).executeSingle();
    }
    
	/**
	 * Reverses put. Decoding errors are not caught here and reach the caller.
	 */
	public static Bundle getBundle(String key) {
		Bundle bundle = null;
		RouteState m = get(key);
		if (m == null)
			return null;
		String data = m.data;
		if (data != null) {
			Parcel parcel = Parcel.obtain();
			try {
				byte[] bytes =Base64.decode(data, Base64.DEFAULT);
				parcel.unmarshall(bytes, 0, bytes.length);
				
				// unmarshall leaves the position at the end, so it is reset before readBundle.
				parcel.setDataPosition(0);
				bundle = parcel.readBundle();
			} finally {
				parcel.recycle();
			}

		}
		return bundle;
	}
    
    /**
     * Returns whether a row existed and was deleted.
     */
    public static boolean remove(String route) {
    	Model m = new Select().from(RouteState.class).where("Key = ?", route).executeSingle();
        if(m!=null) {
        	m.delete();
        	return true;
        }
        return false;
    }

    @Column(name = "Key")
    public String key;
    
    @Column(name = "Created")
    public long created;

    @Column(name = "Data")
    public String data;
   
    @Column(name = "LastAccess")
    public long lastAccess;

}
