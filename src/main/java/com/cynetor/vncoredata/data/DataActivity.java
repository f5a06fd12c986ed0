/*
 * Base data component that implements every AppActivity callback as a no-op. It tracks a loading
 * status and a storage-success flag. Status changes are announced to registered listeners by
 * looking up a listener method by name with reflection and invoking it on each listener. Delivery
 * is moved onto the UI thread when needed. Subclasses override the lifecycle hooks and
 * getListenerClass to add their own callbacks.
 */
package com.cynetor.vncoredata.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cynetor.vncoredata.utils.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataActivity implements AppActivity
{
    protected Context m_Context = null;

    public DataActivity(Context context)
    {
        m_Context = context;
    }

    /**
     * Used as a set: the values are always null. A listener that is added twice, or that is equal
     * to one already held, keeps a single entry.
     */
    protected Map<Listener, Void> m_Listeners = new HashMap<Listener, Void>();

    //region status
    public static class Status
    {
        public static final int Unknown = 0;
        public static final int Initialized = 1;
        public static final int Loading = 2;
        public static final int Succeeded = 3;
        public static final int Failed = 4;
    }

    protected int m_Status = Status.Unknown;
    /**
     * Reports Initialized while no status has been set but storage loading succeeded. For example,
     * m_Status 0 with the flag true returns 1. Any explicitly set status wins over this rule.
     */
    public int getStatus()
    {
        if (m_Status != Status.Unknown || !isStorageSucceeded())
        {
            return m_Status;
        }
        else
        {
            return Status.Initialized;
        }
    }

    protected void setStatus(int status)
    {
        // Notifies only on a real change, so calling setStatus(Loading) twice sends one
        // onStatusChanged. reload and clear assign m_Status directly and send no notification.
        if (m_Status != status)
        {
            m_Status = status;
            notifyListenersOnUiThread("onStatusChanged");
        }
    }

    protected boolean m_StorageSucceeded = false;
    public boolean isStorageSucceeded()
    {
        return m_StorageSucceeded;
    }

    protected void setStorageSucceeded()
    {
        m_StorageSucceeded = true;
    }

    public static class Listener
    {
        public void onStatusChanged()
        {

        }
    }

    /*
        addListener/removeListener
      */
    public void addListener(Listener listener)
    {
        m_Listeners.put(listener, null);
    }

    public void removeListener(Listener listener)
    {
        m_Listeners.remove(listener);
    }

    /*
        notify methods
     */
    protected Class getListenerClass()
    {
        return Listener.class;
    }

    protected void notifyListeners(String methodName)
    {
        // Looks up a public no-argument method on getListenerClass(). If no such method exists, or
        // the class is null, no listener is called.
        Class listenerClass = getListenerClass();
        Method method = null;
        if (listenerClass != null)
        {
            try
            {
                method = listenerClass.getMethod(methodName);
            }
            catch (Exception e)
            {
                // no such listener method: nothing to notify
            }
        }

        if (method != null && m_Listeners != null)
        {
            // The keys are copied first, so a listener that adds or removes listeners from inside
            // its callback does not disturb the iteration.
            Set<Listener> listeners = new HashSet<Listener>(m_Listeners.keySet());

            for (Listener listener : listeners)
            {
                try
                {
                    method.invoke(listener);
                }
                catch (Exception e)
                {
                    // a failing listener must not stop the others
                }
            }
        }
    }

    protected void notifyListeners(String methodName, Object param)
    {
        // getMethod matches the runtime class of param exactly. A listener method declared with a
        // supertype or a primitive parameter is not found, and nothing is notified. A null param
        // also notifies no one.
        Class paramClass = param != null ? param.getClass() : null;
        Class listenerClass = getListenerClass();
        Method method = null;
        if (listenerClass != null && paramClass != null)
        {
            try
            {
                method = listenerClass.getMethod(methodName, paramClass);
            }
            catch (Exception e)
            {
                // no such listener method: nothing to notify
            }
        }

        if (method != null && m_Listeners != null)
        {
            Set<Listener> listeners = new HashSet<Listener>(m_Listeners.keySet());

            for (Listener listener : listeners)
            {
                try
                {
                    method.invoke(listener, param);
                }
                catch (Exception e)
                {
                    // a failing listener must not stop the others
                }
            }
        }

    }

    protected void notifyListenersOnUiThread(final String methodName)
    {
        // Callbacks always run on the UI thread. Off that thread, the call is handed to
        // Utils.Thread.runOnUiThread with this component's context and runs later.
        if (Utils.Thread.isUiThread())
        {
            notifyListeners(methodName);
        }
        else
        {
            Utils.Thread.runOnUiThread(getContext(), new Runnable()
            {
                @Override
                public void run()
                {
                    notifyListeners(methodName);
                }
            });
        }
    }

    protected void notifyListenersOnUiThread(final String methodName, final Object param)
    {
        if (Utils.Thread.isUiThread())
        {
            notifyListeners(methodName, param);
        }
        else
        {
            Utils.Thread.runOnUiThread(getContext(), new Runnable()
            {
                @Override
                public void run()
                {
                    notifyListeners(methodName, param);
                }
            });
        }
    }

    protected void notifyStatusChange()
    {
        notifyListenersOnUiThread("onStatusChanged");
    }

    //endregion

    public Context getContext()
    {
        return m_Context;
    }

    @Override
    public void activate()
    {

    }

    @Override
    public void deactivate()
    {
        // Deactivating resets both the status and the storage flag through clear.
        clear();
    }

    @Override
    public void onCreate(Activity activity)
    {

    }

    @Override
    public void onStart(Activity activity)
    {

    }

    @Override
    public void onPause(Activity activity)
    {

    }

    @Override
    public void onResume(Activity activity)
    {

    }

    @Override
    public void onStop(Activity activity)
    {

    }

    @Override
    public void onLowMemory(Activity activity)
    {

    }

    @Override
    public void onDestroy(Activity activity)
    {

    }

    @Override
    public void onActivityResult(Activity requestingActivity, int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    public void onFCMMessageReceived(Map notification) {

    }

    @Override
    public void initFromStorage()
    {

    }

    @Override
    public void initOnline(boolean force)
    {

    }

    @Override
    public void refresh()
    {

    }

    @Override
    public void reload()
    {
        // Only the status is reset. The storage flag stays set, so getStatus then reports
        // Initialized if storage had succeeded before.
        m_Status = Status.Unknown;
    }

    @Override
    public void clear()
    {
        m_Status = Status.Unknown;
        m_StorageSucceeded = false;
    }
}
