// Stand-in for the skin SDK's SkinManagerAdapter (not served by any registry): keeps skin change
// listeners, switches between the default and the dark skin, and resolves colours in the current skin.
package com.tt.skin.sdk

import android.content.Context
import android.content.res.Configuration
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.tt.skin.sdk.api.ISkinChangeListener
import com.tt.skin.sdk.api.ISkinListenerInterceptor
import java.util.concurrent.CopyOnWriteArrayList

object SkinManagerAdapter : ISkinListenerInterceptor {
    private val listeners = CopyOnWriteArrayList<ISkinChangeListener>()
    private var appContext: Context? = null
    private var skinContext: Context? = null
    var isDefaultTheme: Boolean = true
        private set

    fun init(context: Context) {
        appContext = context.applicationContext
        skinContext = skinContext(isDefaultTheme)
    }

    /** Switches the skin (the non-default skin is the dark one) and tells every listener. */
    fun setSkin(defaultTheme: Boolean) {
        listeners.forEach { it.onSkinPreChange() }
        isDefaultTheme = defaultTheme
        skinContext = skinContext(defaultTheme)
        listeners.forEach { it.onSkinChanged(defaultTheme) }
    }

    private fun skinContext(defaultTheme: Boolean): Context? {
        val context = appContext ?: return null
        val config = Configuration(context.resources.configuration)
        config.uiMode = (config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
            if (defaultTheme) Configuration.UI_MODE_NIGHT_NO else Configuration.UI_MODE_NIGHT_YES
        return context.createConfigurationContext(config)
    }

    /** The colour of colorRes in the current skin. */
    fun refreshNewColor(colorRes: Int): Int =
        ContextCompat.getColor(checkNotNull(skinContext) { "SkinManagerAdapter.init was not called" }, colorRes)

    override fun addLifeCycleSkinChangeListener(lifecycleOwner: LifecycleOwner, listener: ISkinChangeListener) {
        addSkinChangeListener(listener)
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    removeSkinChangeListener(listener)
                    source.lifecycle.removeObserver(this)
                }
            }
        })
    }

    override fun addSkinChangeListener(listener: ISkinChangeListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeSkinChangeListener(listener: ISkinChangeListener) {
        listeners.remove(listener)
    }
}
