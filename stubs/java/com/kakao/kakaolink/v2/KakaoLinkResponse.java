/*
 * Stand-in for the KakaoLink SDK (no registry here serves it): only the members the app calls.
 */
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
