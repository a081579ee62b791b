/*
 * Lists one Glide module class name in an @Index annotation for Glide to discover.
 */
package com.bumptech.glide.annotation.compiler;

@Index(modules = {
          "com.bratevo.tcandroid.utils.glide.UnsafeOkHttpGlideModule"
    })
public class GlideIndexer_GlideModule_com_bratevo_tcandroid_utils_glide_UnsafeOkHttpGlideModule {
}
