/*
 * Supplies the default AppConfig answers from the running Android package and the app's resources.
 * The name and support email come from string resources, the version name and code from the
 * PackageManager entry for the app's own package, debug from the FLAG_DEBUGGABLE bit, and the
 * locale from the JVM default. Instances are filled by JSON deserialization in AppConfigManager,
 * which appends the imported plugins to the list plugins() returns and then calls init(). init()
 * walks the fields of the class hierarchy and passes this config to each non-null field value that
 * implements ConfigInit.
 */
package com.miritix.app.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.miritix.R;
import com.miritix.ReflectionUtils;
import com.miritix.app.App;
import com.miritix.app.Plugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppConfigBase implements AppConfig
{
    
    @Override
    public String supportEmail()
    {
        return App.string(R.string.supportEmail);
    }
    
    @Override
    public String appName()
    {
        return App.string(R.string.appName); 
    }
    
    @Override
    public String versionName()
    {
        // A missing package entry or a null versionName throws inside the try; either way it is
        // logged and "unknown" is returned instead of an exception.
        String versionMsg = null;
        try
        {
            PackageInfo pinfo = App.instance().getPackageManager().getPackageInfo(App.packageName(), 0);
            versionMsg = pinfo.versionName.toString();
        }
        catch (Throwable nnfe)
        {
            App.log().error(this, nnfe);
            versionMsg = "unknown";
        }
        return versionMsg;
    }
    
    @Override
    public int version()
    {
        // -1 is returned when the package lookup throws; the failure is only logged.
        int versionCode = -1;
        try
        {
            PackageInfo pinfo = App.instance().getPackageManager().getPackageInfo(App.packageName(), 0);
            versionCode = pinfo.versionCode;
        }
        catch (Throwable nnfe)
        {
            App.log().error(this, nnfe);
        }
        return versionCode;
    }
    
    @Override
    public boolean viewServerEnabled()
    {
        // The resource flag alone cannot turn the view server on: a non-debuggable build always
        // gets false.
        return debug() && App.bool(R.bool.viewServerEnabled);        
    }
    
    @Override
    public Locale locale()
    {
        return Locale.getDefault();
    }
    
    /**
     * plugins() returns this list itself, so AppConfigManager appends the imported plugins
     * directly into it.
     */
    ArrayList<Plugin> modules = new ArrayList<Plugin>();
    
    @Override
    public List<Plugin> plugins()
    {
        return modules;
    }
    
    @Override
    public boolean debug()
    {
        // FLAG_DEBUGGABLE is a single bit (value 2), so any flags word with that bit set masks to
        // a non-zero value and gives true.
        return (0 != (App.instance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }
    
    private int configApkVersion;
    public int apkVersion() { return configApkVersion; }
    public void apkVersion(int value) { this.configApkVersion = value; }
    
    @Override
    public void init()
    {
        try
        {
            App.log().debug(this, "initializing config fields");
            // Superclass fields are included, so ConfigInit values declared at any level of a
            // config subclass are initialised; setAccessible lets private fields be read.
            for (Field f : ReflectionUtils.getAllFields(getClass()))
            {
                try
                {
                    App.log().debug(this, f.getName());
                    f.setAccessible(true);
                    Object o = f.get(this);
                    if (o != null && (o instanceof ConfigInit))
                    {
                        ((ConfigInit)o).init(this);
                    }
                }
                catch (Exception ex)
                {
                    // Each field fails on its own, so one throwing ConfigInit does not stop the
                    // remaining fields from being initialised.
                    App.log().error(this, ex);
                }
            }
        }
        catch (Exception ex)
        {
            App.log().error(this, ex);
        }
    }

}
