/*
 * Checks that the string-to-number protectors return 0 for malformed digits, an out-of-range radix
 * or null, where the platform parsers would throw.
 */
package com.bytedance.mt.protector.impl

import com.bytedance.mt.protector.impl.string2number.CastIntegerProtector
import com.bytedance.mt.protector.impl.string2number.CastLongProtector
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CastIntegerProtectorTest {

    @Test
    fun malformedNumbersParseToZeroInsteadOfThrowing() {
        assertEquals(42, CastIntegerProtector.parseInt("42"))
        // Read unsigned, the all-ones 32-bit pattern comes back as the signed Int -1.
        assertEquals(-1, CastIntegerProtector.parseUnsignedInt("ffffffff", 16))
        assertEquals(0, CastIntegerProtector.parseInt("4x2"))
        assertEquals(0, CastIntegerProtector.valueOf("10", 40))
        assertEquals(0L, CastLongProtector.parseLong(null))
    }
}
