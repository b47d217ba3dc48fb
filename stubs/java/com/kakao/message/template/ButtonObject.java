/*
 * Stand-in for the KakaoLink SDK (no registry here serves it): only the members the app calls.
 */
package com.kakao.message.template;

public class ButtonObject {
    final String title;
    final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }
}
