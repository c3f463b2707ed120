/*
 * Collects one stats event's fields as string pairs in a Properties. Numbers and JSON are turned
 * to text, and every put and add returns the builder so calls can be chained.
 */
package com.tencent.moka.mediaplayer.report;

import org.json.JSONObject;

import java.util.Properties;

/** Key/value pairs of one stats event. A null value is left out. */
public class ReportBuilder {

    private final Properties properties;

    public ReportBuilder() {
        this.properties = new Properties();
    }

    /** Starts from a copy of base. */
    public ReportBuilder(Properties base) {
        // The builder takes a copy, so later puts never change base.
        this.properties = new Properties();
        if (base != null) {
            this.properties.putAll(base);
        }
    }

    public ReportBuilder put(String key, String value) {
        // A null key or value is skipped. A repeated key replaces the earlier value.
        if (key != null && value != null) {
            properties.setProperty(key, value);
        }
        return this;
    }

    public ReportBuilder put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public ReportBuilder put(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public ReportBuilder put(String key, JSONObject value) {
        return put(key, value == null ? null : value.toString());
    }

    public ReportBuilder add(String key, String value) {
        return put(key, value);
    }

    public ReportBuilder add(String key, int value) {
        return put(key, value);
    }

    public ReportBuilder add(String key, long value) {
        return put(key, value);
    }

    /**
     * Returns the live map, so changes made through it show up in this builder, unlike build.
     */
    public Properties getProperties() {
        return properties;
    }

    /** A copy of the pairs. */
    public Properties build() {
        // The snapshot keeps its contents when the builder changes later.
        Properties copy = new Properties();
        copy.putAll(properties);
        return copy;
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
