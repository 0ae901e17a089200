/*
 * Gives settings subclasses factory methods that bind a key and a default to a typed property
 * object, each created with this instance as its owner. Fixed defaults are wrapped in the matching
 * ConstantLambda type or ListValueLambda, while the lambda overloads of property pass the caller's
 * function through unchanged. The property overloads only forward to the named factories, and
 * getSettingsJson returns whatever the subclass's toJson builds.
 */
package com.bytedance.badger.config

import java.util.concurrent.TimeUnit
import org.json.JSONObject
import kotlin.experimental.ExperimentalTypeInference

internal abstract class KeyedSettings : GlobalSettings() {
    fun longSetting(key: String, defaultValue: Long): LongConfigProperty {
        val lambda = LongConstantLambda(defaultValue)
        return LongConfigProperty(this, key, lambda)
    }

    fun booleanSetting(key: String, defaultValue: Boolean): BooleanConfigProperty {
        val lambda = BooleanConstantLambda(defaultValue)
        return BooleanConfigProperty(this, key, lambda)
    }

    fun durationSetting(
        key: String,
        defaultValue: Long,
        unit: TimeUnit
    ): TimeConfigProperty {
        // The unit goes both into the default lambda and into TimeConfigProperty itself.
        val lambda = DurationConstantLambda(defaultValue, unit)
        return TimeConfigProperty(this, key, lambda, unit)
    }

    fun intSetting(key: String, defaultValue: Int): IntConfigProperty {
        val lambda = IntConstantLambda(defaultValue)
        return IntConfigProperty(this, key, lambda)
    }

    fun stringSetting(key: String, defaultValue: String): StringConfigProperty {
        val lambda = StringConstantLambda(defaultValue)
        return StringConfigProperty(this, key, lambda)
    }

    fun collectionSetting(
        key: String,
        defaultValue: Collection<String>
    ): StringSetConfigProperty {
        val lambda = ListValueLambda(defaultValue)
        // The cast to () -> Collection<String> is unchecked, so the annotation keeps the compiler
        // warning quiet.
        @Suppress("UNCHECKED_CAST")
        return StringSetConfigProperty(this, key, lambda as () -> Collection<String>)
    }

    abstract fun toJson(): JSONObject?

    override fun getSettingsJson(): JSONObject? = toJson()

    fun property(key: String, defaultValue: Long) = longSetting(key, defaultValue)

    fun property(key: String, defaultValue: Boolean) = booleanSetting(key, defaultValue)

    /**
     * The extra TimeUnit parameter is what separates this overload from the Long one and routes
     * the call to durationSetting.
     */
    fun property(key: String, defaultValue: Long, unit: TimeUnit) = durationSetting(key, defaultValue, unit)

    fun property(key: String, defaultValue: Int) = intSetting(key, defaultValue)

    fun property(key: String, defaultValue: String) = stringSetting(key, defaultValue)

    /**
     * A List<String> default produces a StringSetConfigProperty, not a list property.
     */
    fun property(key: String, defaultValue: List<String>) = collectionSetting(key, defaultValue)

    /**
     * Both lambda overloads erase to the same JVM signature, so JvmName keeps them apart, and
     * OverloadResolutionByLambdaReturnType lets property(key) { true } and property(key) { "x" }
     * pick an overload by the lambda's return type.
     */
    @OptIn(ExperimentalTypeInference::class)
    @OverloadResolutionByLambdaReturnType
    @JvmName("booleanProperty")
    fun property(key: String, defaultValue: () -> Boolean) = BooleanConfigProperty(this, key, defaultValue)

    @OptIn(ExperimentalTypeInference::class)
    @OverloadResolutionByLambdaReturnType
    @JvmName("stringProperty")
    fun property(key: String, defaultValue: () -> String) = StringConfigProperty(this, key, defaultValue)

    /**
     * The lambda captures defaultValue, so every call returns the same list instance.
     */
    fun intSetProperties(key: String, defaultValue: List<Int>) = IntSetConfigProperty(this, key) { defaultValue }

    fun intListProperties(key: String, defaultValue: List<Int>) = IntListConfigProperty(this, key) { defaultValue }
}
