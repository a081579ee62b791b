/*
 * Empty AppGlideModule marked @GlideModule so that Glide's annotation processor generates the
 * app's Glide API.
 */
package com.bratevo.tcandroid.utils.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class TcAppGlideModule extends AppGlideModule {
}
