package com.evvelia.shop.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView that activity_main inflates; MainActivity adds its progress bar as a child view.
 */
class ProgressWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
