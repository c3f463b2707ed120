/*
 * Holds a web page's key, URL, title, summary and source, which are filled in only through the
 * nested Builder. newBuilder() starts a builder, the chained setters record the values, and
 * build() copies them into a new instance that has getters and no setters.
 */
package com.tencent.moka.jsapi.webview;

public class WebPageInfo {
    private String key;
    private String url;
    private String title;
    private String summary;
    private String source;
    /**
     * This constructor is private, so Builder.build() is the only way to make an instance. Any
     * field not set on the builder stays null.
     */
    private WebPageInfo(Builder builder) {
        this.key = builder.key;
        this.url = builder.url;
        this.title = builder.title;
        this.summary = builder.summary;
        this.source = builder.source;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getSource() {
        return source;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String key;
        private String url;
        private String title;
        private String summary;
        private String source;

        /**
         * This constructor is private, so builders come only from WebPageInfo.newBuilder().
         */
        private Builder() {
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several instances, and later setter calls on the builder do not affect instances
         * already built.
         */
        public WebPageInfo build() {
            return new WebPageInfo(this);
        }
    }
}
