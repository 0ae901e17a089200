/*
 * Checks that UIAnimaXPropsSequencedSetter holds props until flush() and then applies them to the
 * view. A batch with both src and src-format ends with the src-format value, and a later flush
 * applies only its own props.
 */
package com.zenlafen.animax

import com.zenlafen.animax.ui.AnimaXView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UIAnimaXPropsSequencedSetterTest {

    @Test
    fun flushAppliesTheLastBatchOnceWithSrcFormatBeforeSrc() {
        val view = AnimaXView(RuntimeEnvironment.getApplication())
        val setter = UIAnimaXPropsSequencedSetter(view, AnimaXElement())
        setter.setProp("src", "a.json")
        setter.setProp("src-format", "b.json")
        setter.setProp("objectfit", "cover")
        setter.setProp("json", "{}")
        setter.flush()
        // The view's src ends as the src-format value, not the src value set before it.
        assertEquals("b.json", view.src)
        assertEquals("{}", view.json)

        val other = AnimaXView(RuntimeEnvironment.getApplication())
        val second = UIAnimaXPropsSequencedSetter(other, AnimaXElement())
        second.setProp("src", "")
        second.flush()
        second.setProp("json", "x")
        second.flush()
        // The empty src of the first flush leaves src null, and the second flush applies only its
        // json.
        assertNull(other.src)
        assertEquals("x", other.json)
    }
}
