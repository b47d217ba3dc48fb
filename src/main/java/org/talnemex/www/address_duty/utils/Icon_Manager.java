package org.talnemex.www.address_duty.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Icon_Manager {
    /**
     * Keyed by asset file name, and a null name throws on lookup.
     */
    private static Hashtable<String, Typeface> cached_icons = new Hashtable<>();

    /**
     * 미리 만들어진 아이콘 폰트를 반환하는 함수
     *
     * @param name   폰트 파일 이름
     * @param c      context
     * @return   미리 만들어진 폰트 객체
     */
    public static Typeface get_icons(String name, Context c) {
        Typeface typeface = cached_icons.get(name);

        // The check and put are separate steps, so two threads may both load one font; the later
        // put wins.
        if(typeface == null) {
            // 캐시에 아이콘 폰트가 없을 때 파일에서 아이콘 폰트를 로딩한 후 해시테이블에 캐쉬한다.
            typeface = Typeface.createFromAsset(c.getAssets(), name);
            cached_icons.put(name, typeface);
        }

        return typeface;
    }
}
