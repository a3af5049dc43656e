// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: converters registered for field types
// that DbUtils does not store by itself.
package com.lidroid.xutils.db.converter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ColumnConverterFactory {

    private static final Map<Class<?>, ColumnConverter> converters = new ConcurrentHashMap<>();

    private ColumnConverterFactory() {
    }

    public static void registerColumnConverter(Class<?> type, ColumnConverter converter) {
        converters.put(type, converter);
    }

    public static ColumnConverter getColumnConverter(Class<?> type) {
        return converters.get(type);
    }
}
