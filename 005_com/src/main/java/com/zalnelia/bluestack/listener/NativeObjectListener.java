/*
 * Single callback that receives a NativeContainer together with its media view group, its main
 * image view, and the view meant to take clicks, so they can be registered for interaction.
 */
package com.zalnelia.bluestack.listener;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnelia.bluestack.views.NativeContainer;

public interface NativeObjectListener {
    void registerViewForInteraction(   NativeContainer container, ViewGroup mediaView, ImageView mainImageView, View clickableViews );
}
