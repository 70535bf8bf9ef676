/*
 * Declares a class with no fields or methods.
 */
package com.yd.azraelcoming.utils;

public class ScreenUtils {
}
