package com.fenvaro.musiclib.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The home screen's panel shown in place of the content while the media permission is missing. */
class PermissionRequestDetailView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
