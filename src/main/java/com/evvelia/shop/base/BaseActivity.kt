package com.evvelia.shop.base

import android.app.Activity

/**
 * Base of the app's screens that show the shop; the v7 dialogs they build take the app's AppCompat
 * theme.
 */
open class BaseActivity : Activity()
