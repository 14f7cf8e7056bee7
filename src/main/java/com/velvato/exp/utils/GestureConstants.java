/*
 * Integer codes for the three display states of a point in the gesture pattern.
 */
package com.velvato.exp.utils;

/** 用于手势密码的控制类 **/
public class GestureConstants {
    public static final int POINT_STATE_NORMAL = 0;
    public static final int POINT_STATE_SELECTED = 1;
    public static final int POINT_STATE_WRONG = 2;
}
