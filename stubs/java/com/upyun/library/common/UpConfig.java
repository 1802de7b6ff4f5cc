/*
 * Stand-in for the UpYun SDK's UpConfig (com.upyun.library, not served). FORM_HOST is where form
 * uploads go; it has no default, because the real UpYun server can't be had: the start and the
 * tests point it at the backend stand-in (its base URL + "upyun").
 */
package com.upyun.library.common;

public class UpConfig {

    public static String FORM_HOST;
}
