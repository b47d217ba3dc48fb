/*
 * Stand-in for the KakaoLink SDK (no registry here serves it): only the members the app calls.
 */
package com.kakao.message.template;

public class LinkObject {
    String webUrl, mobileWebUrl, androidExecutionParams, iosExecutionParams;

    public static Builder newBuilder() {
        return new Builder();
    }

    String toText() {
        String text = webUrl != null ? webUrl : mobileWebUrl;
        if (androidExecutionParams != null) {
            text += " (android: " + androidExecutionParams + ")";
        }
        if (iosExecutionParams != null) {
            text += " (ios: " + iosExecutionParams + ")";
        }
        return text;
    }

    public static class Builder {
        private final LinkObject link = new LinkObject();

        public Builder setWebUrl(String webUrl) {
            link.webUrl = webUrl;
            return this;
        }

        public Builder setMobileWebUrl(String mobileWebUrl) {
            link.mobileWebUrl = mobileWebUrl;
            return this;
        }

        public Builder setAndroidExecutionParams(String params) {
            link.androidExecutionParams = params;
            return this;
        }

        public Builder setIosExecutionParams(String params) {
            link.iosExecutionParams = params;
            return this;
        }

        public LinkObject build() {
            return link;
        }
    }
}
