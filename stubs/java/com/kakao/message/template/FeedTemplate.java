/*
 * Stand-in for the KakaoLink SDK (no registry here serves it): only the members the app calls.
 */
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {
    ContentObject content;
    final List<ButtonObject> buttons = new ArrayList<>();

    public static Builder newBuilder(ContentObject content) {
        Builder builder = new Builder();
        builder.template.content = content;
        return builder;
    }

    /**
     * The message as text, or null when the title or the content link is missing.
     */
    public String toText() {
        if (content.title == null || content.link == null || content.link.toText() == null) {
            return null;
        }
        StringBuilder text = new StringBuilder(content.title).append('\n');
        if (content.description != null) {
            text.append(content.description).append('\n');
        }
        text.append(content.imageUrl).append('\n').append(content.link.toText());
        for (ButtonObject button : buttons) {
            text.append('\n').append('[').append(button.title).append("] ").append(button.link.toText());
        }
        return text.toString();
    }

    public static class Builder {
        final FeedTemplate template = new FeedTemplate();

        public Builder addButton(ButtonObject button) {
            template.buttons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return template;
        }
    }
}
