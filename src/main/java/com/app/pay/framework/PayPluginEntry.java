package com.app.pay.framework;

import android.content.Context;

import com.app.pay.LogTag;

/**
 * Holds one payment plugin's configuration and lazily builds the plugin instance from pluginClass.
 */
public class PayPluginEntry {

    public PayPlugin plugin;

    /**
     * service name
     */
    public String service = "";

    /**
     * operator
     */
    public String operator = "";

    /**
     * class name for this plugin
     */
    public String pluginClass = "";

    /**
     * the payment type
     */
    public int type = 256;

    /**
     * plugin.jar
     */
    public String jar = "";

    /**
     * mobile country code & mobile network code
     */
    public String mccmnc = "";

    /**
     * whether load plugin at startup
     */
    public boolean onload = false;

    /**
     * whether is the default payment
     */
    public boolean isDefault = false;

    /**
     * @param service as service name of the payment plugin
     * @param pluginClass as the Class name of the plugin
     * @param onload as true if you want to init the plugin on loading
     **/
    public PayPluginEntry(String service, String operator, String pluginClass, String jar, String mccmnc, int type, boolean onload, boolean isDefault) {
        super();

        this.service = service;
        this.operator = operator;
        this.pluginClass = pluginClass;
        this.jar = jar;
        this.mccmnc = mccmnc;
        this.type = type;
        this.onload = onload;
        this.isDefault = isDefault;
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("service[" + this.service).append("] operator[" + this.operator).append("] class[" + this.pluginClass).append("] jar[" + this.jar).append("] mccmnc[" + this.mccmnc).append("] onload[" + this.onload).append("] type[" + this.type).append("] default[" + this.isDefault).append("]");
        return sBuilder.toString();
    }


    /**
     * Returns the cached instance if there is one. Returns null when the class is missing, does
     * not implement PayPlugin, or cannot be instantiated; plugin stays null, so a later call tries
     * again.
     */
    PayPlugin createPlugin(final PayInterface ccInc) {
        if (this.plugin != null) {
            return this.plugin;
        }

        /**
         * detect the class exist in bundle
         */
        Class clazz = null;
        try {
            // Class.forName resolves the name through this class's loader, so the plugin class
            // must already be on the app's class path.
            clazz = getClassByName(ccInc.getActivity(), this.pluginClass);
        } catch (NoClassDefFoundError ex) {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; in
            // both cases clazz stays null.
            LogTag.verbose("getClassByName error: " + ex);
        } catch (Exception ex) {
            LogTag.verbose("getClassByName error: " + ex);
        }

        /**
         * create an instance for this plugin
         */
        if (isPayPlugin(clazz)) {
            if (this.plugin == null) {
                try {
                    // Needs an accessible no-argument constructor; otherwise the catches below
                    // return null.
                    this.plugin = (PayPlugin) clazz.newInstance();
                } catch (IllegalAccessException ex) {
                    LogTag.verbose("newInstance error: " + ex);
                    return null;
                } catch (InstantiationException ex) {
                    LogTag.verbose("newInstance error: " + ex);
                    return null;
                }
            }

            // initialize the plugin on UI thread
            ccInc.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    plugin.initialize(ccInc);
                    LogTag.info(plugin + ", version: %s", plugin.getVersion());
                }
            });
        }

        return this.plugin;
    }


    /**
     * @param sFullClassName get the class name with name space.
     * @return the short class name.
     */
    public String getClassName(String sFullClassName) {
        String sClassName;

        // "com.a.Pay" gives "Pay", a name with no dot is returned whole, and a trailing dot gives
        // "". A null argument throws.
        int dot = sFullClassName.lastIndexOf(".");
        if (dot >= 0) {
            sClassName = sFullClassName.substring(dot + 1,
                    sFullClassName.length());
        } else {
            sClassName = sFullClassName;
        }

        return sClassName;
    }

    /**
     * @param ctx the context
     * @param clazz class full name, include namespace
     * @return the class detected
     */
    private Class getClassByName(Context ctx, String clazz) throws Exception, NoClassDefFoundError {
        Class c = null;
        // A null name yields a null class instead of throwing.
        if (clazz != null) {
            c = Class.forName(clazz);
        }
        return c;
    }

    private boolean isPayPlugin(Class clazz) {
        if (clazz != null) {
            // True for PayPlugin itself or any subtype.
            return PayPlugin.class.isAssignableFrom(clazz);
        } else
            return false;
    }
}
