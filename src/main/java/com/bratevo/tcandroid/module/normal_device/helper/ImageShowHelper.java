/*
 * Declares an empty helper class with no fields or methods.
 */
package com.bratevo.tcandroid.module.normal_device.helper;

public class ImageShowHelper {
}
