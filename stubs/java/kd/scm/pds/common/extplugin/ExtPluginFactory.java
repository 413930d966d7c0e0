package kd.scm.pds.common.extplugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Replacement for the sourcing module's extension factory. For a key it gives the classes that the
 * resource {@code extplugin.properties} registers for it (a comma-separated list, in order), else
 * the default class passed. The Single forms share one instance per class.
 */
public final class ExtPluginFactory {

    private static final ExtPluginFactory INSTANCE = new ExtPluginFactory();

    private final Properties registrations = new Properties();
    private final Map<String, Object> singles = new HashMap<>();

    private ExtPluginFactory() {
        try (InputStream in = ExtPluginFactory.class.getClassLoader().getResourceAsStream("extplugin.properties")) {
            if (in != null) {
                registrations.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ExtPluginFactory getInstance() {
        return INSTANCE;
    }

    private List<String> classNames(String key, String defaultClassName) {
        List<String> names = new ArrayList<>();
        String registered = registrations.getProperty(key);
        if (registered != null) {
            for (String name : registered.split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
        }
        if (names.isEmpty() && defaultClassName != null) {
            names.add(defaultClassName);
        }
        return names;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create extension " + className, e);
        }
    }

    private synchronized Object single(String className) {
        return singles.computeIfAbsent(className, ExtPluginFactory::create);
    }

    public Object getExtPluginInstanceSingle(String key, String defaultClassName) {
        return single(classNames(key, defaultClassName).get(0));
    }

    public Object getExtPluginInstance(String key, String defaultClassName) {
        return create(classNames(key, defaultClassName).get(0));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getExtPluginInstancesSingle(String key, String defaultClassName) {
        List<T> instances = new ArrayList<>();
        for (String name : classNames(key, defaultClassName)) {
            instances.add((T) single(name));
        }
        return instances;
    }
}
