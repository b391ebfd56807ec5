/*
 * Sends formatted messages to Android's Log at debug, info, warn and error levels, turning the tag
 * argument into a string with getTag. Debug output starts enabled and can be switched off with
 * setDebug; the other levels are not affected by it. Each method catches its own exceptions, such
 * as a bad String.format pattern, and prints their stack trace instead of passing them to the
 * caller.
 */
package com.miritix.app.impl;

import android.util.Log;

import com.miritix.app.App;
import com.miritix.app.AppLog;
import com.miritix.app.Fragment;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppLogImpl implements AppLog
{
    private boolean isDebug = true;

    @Override
    public void setDebug(boolean value)
    {
        isDebug = value;
    }

    @Override
    public void debug(Object tag, String msg, Object...fmt)
    {
        if (isDebug)
        {
            try
            {
                // Example: debug(x, "%s ms", 12) logs "12 ms". A pattern with more specifiers than
                // arguments throws, and the catch below only prints the trace.
                Log.d(getTag(tag), String.format(msg, fmt));
            }
            catch (Exception fatalEx) {
                fatalEx.printStackTrace();
            }
        }
    }

    @Override
    public void info(Object tag, String msg, Object...fmt)
    {
        try
        {
            Log.i(getTag(tag), String.format(msg, fmt));
        }
        catch (Exception fatalEx) {
            fatalEx.printStackTrace();
        }
    }

    @Override
    public void warn(Object tag, String msg, Object... fmt)
    {
        try
        {
            Log.w(getTag(tag), String.format(msg, fmt));
        }
        catch (Exception fatalEx) {
            fatalEx.printStackTrace();
        }
    }

    @Override
    public void warn(Object tag, Throwable ex) {
        try
        {
            Log.w(getTag(tag), ex.getMessage(), ex);
        }
        catch (Exception fatalEx) {
            fatalEx.printStackTrace();
        }
    }

    @Override
    public void error(Object tag, String msg, Object... fmt)
    {
        try
        {
            Log.e(getTag(tag), String.format(msg, fmt));
        }
        catch (Exception fatalEx) {
            fatalEx.printStackTrace();
        }
    }

    @Override
    public void error(Object tag, Throwable ex)
    {
        try
        {
            Log.e(getTag(tag), ex.getMessage(), ex);
        }
        catch (Exception fatalEx) {
            fatalEx.printStackTrace();
        }
    }

    @Override
    public void error(Object tag, Throwable ex, String msg, Object... fmt)
    {
        try
        {
            Log.e(getTag(tag), String.format(msg, fmt), ex);
        }
        catch (Exception fatalEx) {
            fatalEx.printStackTrace();
        }
    }

    public static String getTag(Object tag)
    {
        // A null tag maps to the package name and a String is used as given. A Fragment gives its
        // getName(), a Class its class name, and any other object its runtime class name, so
        // passing an AppConfigBase instance gives "com.miritix.app.config.AppConfigBase".
        return (tag ==  null) ? App.packageName() :
               (tag instanceof String) ? (String) tag :
               (tag instanceof Fragment) ? ((Fragment) tag).getName() :
               (tag instanceof Class<?>) ? ((Class<?>) tag).getName() :
               tag.getClass().getName();
    }

    /**
     * Renders the full trace, causes included, as a string instead of writing it to standard
     * error.
     */
    public static String stackToString(Throwable t)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

}
