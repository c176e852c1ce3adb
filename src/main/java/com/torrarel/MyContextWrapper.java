/*
 * Builds a Context whose resources resolve to a chosen locale. wrap copies the current
 * configuration, sets the locale as both the primary locale and the only entry in the locale list,
 * and wraps the derived context.
 */
package com.torrarel;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Locale;

/**
 * 按所选语言包装Context
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {
        // This changes the process-wide default, so locale-sensitive formatting outside these
        // resources follows the choice as well.
        Locale.setDefault(newLocale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(newLocale);
        configuration.setLocales(new LocaleList(newLocale));
        return new MyContextWrapper(context.createConfigurationContext(configuration));
    }
}
