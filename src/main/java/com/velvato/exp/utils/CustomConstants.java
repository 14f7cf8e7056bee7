/*
 * Shared constants: an application name string, a preferences key for temporary images, and
 * MAX_IMAGE_SIZE set to 9.
 */
package com.velvato.exp.utils;

public class CustomConstants {

    public static final String APPLICATION_NAME = "myApp";

    public static final String PREF_TEMP_IMAGES = "pref_temp_images";
    
    public static final int MAX_IMAGE_SIZE = 9;

}
