/*
 * Inflates activity_main and looks up its main image, five note images and banner view once,
 * exposing them as typed fields. Every lookup runs in the constructor, so a missing id fails at
 * inflation rather than on first use.
 */
package com.allevia.eggplant.beatrhythm.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import com.allevia.eggplant.beatrhythm.R
import com.google.android.gms.ads.AdView

// Written by hand in place of the view binding that Android's build generates from activity_main.xml.
class ActivityMainBinding private constructor(val root: FrameLayout) {
    val imageView: ImageView = root.requireViewById(R.id.imageView)
    val onpu1: ImageView = root.requireViewById(R.id.onpu1)
    val onpu2: ImageView = root.requireViewById(R.id.onpu2)
    val onpu3: ImageView = root.requireViewById(R.id.onpu3)
    val onpu4: ImageView = root.requireViewById(R.id.onpu4)
    val onpu5: ImageView = root.requireViewById(R.id.onpu5)
    val adView: AdView = root.requireViewById(R.id.adView)

    companion object {
        // With no parent and no attaching, the layout's root is returned as is; the cast throws if
        // that root is not a FrameLayout.
        fun inflate(inflater: LayoutInflater): ActivityMainBinding =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as FrameLayout)
    }
}
