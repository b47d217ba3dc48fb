/*
 * Stand-in for the KakaoLink SDK (no registry here serves it): only the members the app calls.
 */
package com.kakao.message.template;

public class ContentObject {
    String title, imageUrl, description;
    LinkObject link;

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        Builder builder = new Builder();
        builder.content.title = title;
        builder.content.imageUrl = imageUrl;
        builder.content.link = link;
        return builder;
    }

    public static class Builder {
        final ContentObject content = new ContentObject();

        public Builder setDescrption(String description) {
            content.description = description;
            return this;
        }

        public ContentObject build() {
            return content;
        }
    }
}
