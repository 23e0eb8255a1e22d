/*
 * Keeps the running Application object in a not-null Kotlin delegate, then starts screen-size
 * adaptation and crash reporting when the process starts.
 */
package com.briratro.quickplay;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import me.jessyan.autosize.AutoSize;

public final class App extends Application {
    public static final Companion Companion = new Companion();
    //应用实例的非空委托
    public static final ReadWriteProperty instanceDelegate = Delegates.INSTANCE.notNull();

    /**
     * The instance is stored before anything else runs, because a Delegates.notNull property
     * throws IllegalStateException when read while unset.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //保存应用实例
        instanceDelegate.setValue(Companion, Companion.delegatedProperties[0], this);

        AutoSize.initCompatMultiProcess(this);
        //bugly错误日志
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Holds the property descriptor passed to the delegate; its single entry describes a property
     * named instance whose getter getInstance() returns App.
     */
    public static final class Companion {
        //instance属性的描述
        public static final KProperty[] delegatedProperties;

        static {
            KProperty[] properties = new KProperty[1];
            PropertyReference1Impl instanceProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lcom/briratro/quickplay/App;");
            Reflection.property1(instanceProperty);
            properties[0] = instanceProperty;
            delegatedProperties = properties;
        }

        public Companion() {}
    }
}
