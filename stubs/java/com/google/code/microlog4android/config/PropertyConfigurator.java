// Stand-in for com.google.code.microlog4android.config.PropertyConfigurator (microlog4android logging library;
// no registry serves it): reads the root level ("microlog.level") from assets/microlog.properties when present.
package com.google.code.microlog4android.config;

import android.content.Context;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyConfigurator {
    private static final String FILE = "microlog.properties";

    private final Context context;

    private PropertyConfigurator(Context context) {
        this.context = context;
    }

    public static PropertyConfigurator getConfigurator(Context context) {
        return new PropertyConfigurator(context);
    }

    /** Without the file (or its level) the root logger keeps its level, DEBUG. */
    public void configure() {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(FILE)) {
            properties.load(in);
        } catch (IOException | RuntimeException e) {
            return;
        }
        String level = properties.getProperty("microlog.level");
        if (level != null) {
            try {
                LoggerFactory.getLogger().setLevel(Level.valueOf(level.trim().toUpperCase()));
            } catch (IllegalArgumentException ignored) {
                // an unknown level name leaves the level as it was
            }
        }
    }
}
