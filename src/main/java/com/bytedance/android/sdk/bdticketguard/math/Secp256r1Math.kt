package com.bytedance.android.sdk.bdticketguard.math

import java.math.BigInteger
import java.security.AlgorithmParameters
import java.security.KeyFactory
import java.security.interfaces.ECPublicKey
import java.security.spec.ECFieldFp
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec

object Secp256r1Math {
    internal val ecSpec: ECParameterSpec by lazy {
        val params = AlgorithmParameters.getInstance("EC")
        params.init(ECGenParameterSpec("secp256r1"))
        params.getParameterSpec(ECParameterSpec::class.java)
    }

    private val p: BigInteger by lazy { (ecSpec.curve.field as ECFieldFp).p }
    private val a: BigInteger by lazy { ecSpec.curve.a.mod(p) }
    private val b: BigInteger by lazy { ecSpec.curve.b.mod(p) }
    private val n: BigInteger by lazy { ecSpec.order }
    private val g: Point by lazy { Point.fromAffine(ecSpec.generator.affineX, ecSpec.generator.affineY) }

    class Point private constructor(
        val X: BigInteger,
        val Y: BigInteger,
        val Z: BigInteger,
        private var cachedAffineX: BigInteger?,
        private var cachedAffineY: BigInteger?,
        val infinity: Boolean
    ) {
        companion object {
            /**
             * Infinity is marked by the flag. Its coordinates carry no meaning and must not be
             * converted to affine.
             */
            val INF = Point(BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO, null, null, true)

            fun fromAffine(x: BigInteger, y: BigInteger): Point {
                return Point(x, y, BigInteger.ONE, x, y, false)
            }

            fun fromJacobian(X: BigInteger, Y: BigInteger, Z: BigInteger, infinity: Boolean = false): Point {
                return Point(X, Y, Z, null, null, infinity || Z == BigInteger.ZERO)
            }
        }

        /**
         * Requires Z to be exactly 1. A point whose affine cache has been filled but whose Z ≠ 1
         * still takes the general addition path.
         */
        val isAffineLike: Boolean
            get() = !infinity && Z == BigInteger.ONE

        val affineX: BigInteger
            get() {
                ensureAffine()
                return cachedAffineX!!
            }

        val affineY: BigInteger
            get() {
                ensureAffine()
                return cachedAffineY!!
            }

        /**
         * Affine x = X/Z² and y = Y/Z³. The result is cached, and fromAffine fills the cache up
         * front.
         */
        private fun ensureAffine() {
            if (infinity) throw IllegalStateException("Point at infinity has no affine coordinates")
            if (cachedAffineX != null && cachedAffineY != null) return
            if (Z == BigInteger.ZERO) throw IllegalStateException("Invalid Jacobian point (Z=0)")

            val zInv = inv(Z)
            val zInv2 = mod(zInv * zInv)
            val zInv3 = mod(zInv2 * zInv)
            cachedAffineX = mod(X * zInv2)
            cachedAffineY = mod(Y * zInv3)
        }
    }

    /**
     * Products of two reduced values reach about p², so every multiplication result is reduced
     * here before it is used again.
     */
    private fun mod(x: BigInteger): BigInteger {
        var r = x.mod(p)
        if (r.signum() < 0) r += p
        return r
    }

    // Modular addition: (a + b) mod p
    // Uses conditional subtraction instead of BigInteger.mod()
    private fun modAdd(a: BigInteger, b: BigInteger): BigInteger {
        var r = a + b
        if (r >= p) {
            r -= p
        }
        return r
    }

    // Modular subtraction: (a - b) mod p
    // Uses conditional addition instead of BigInteger.mod()
    private fun modSub(a: BigInteger, b: BigInteger): BigInteger {
        var r = a - b
        if (r < BigInteger.ZERO) {
            r += p
        }
        return r
    }

    // Modular doubling: (2*a) mod p
    // Uses bit shift and conditional subtraction instead of BigInteger.mod()
    private fun modDouble(a: BigInteger): BigInteger {
        var r = a.shiftLeft(1)  // 2*a
        if (r >= p) {
            r -= p
        }
        return r
    }

    private fun modN(x: BigInteger): BigInteger {
        var r = x.mod(n)
        if (r.signum() < 0) r += n
        return r
    }

    private fun inv(x: BigInteger): BigInteger = x.modInverse(p)

    internal fun generator(): Point = g
    internal fun order(): BigInteger = n
    internal fun fieldP(): BigInteger = p

    internal fun negate(point: Point): Point {
        if (point.infinity) return point
        // mod keeps a zero Y at zero rather than turning it into p.
        return Point.fromJacobian(point.X, mod(p - point.Y), point.Z)
    }

    // Unified point addition: dispatches to the appropriate implementation
    // - Mixed addition when one point is affine-like (Z=1)
    // - General Jacobian addition when both points have Z≠1
    internal fun add(p1: Point, p2: Point): Point {
        if (p1.infinity) return p2
        if (p2.infinity) return p1

        // Dispatch based on whether points are affine-like
        return when {
            // p1 is affine, p2 is not: use mixed addition with p1 as affine
            p1.isAffineLike && !p2.isAffineLike -> jacobianAddMixed(p2, p1)
            // p2 is affine, p1 is not: use mixed addition with p2 as affine
            !p1.isAffineLike && p2.isAffineLike -> jacobianAddMixed(p1, p2)
            // Both are affine: use mixed addition
            p1.isAffineLike && p2.isAffineLike -> jacobianAddMixed(p1, p2)
            // Both are Jacobian: use general addition
            else -> jacobianAdd(p1, p2)
        }
    }

    // Point doubling
    internal fun double(p1: Point): Point = jacobianDouble(p1)

    /**
     * Raw Jacobian doubling.
     * Writes result to out array [X3, Y3, Z3] to avoid allocation.
     * Yields the point at infinity when Z or Y is zero.
     */
    private fun rawJacobianDouble(x: BigInteger, y: BigInteger, z: BigInteger, out: Array<BigInteger>) {
        // Result is the point at infinity (Z==0 or Y==0)
        if (z == BigInteger.ZERO || y == BigInteger.ZERO) {
            out[0] = BigInteger.ZERO
            out[1] = BigInteger.ZERO
            out[2] = BigInteger.ZERO
            return
        }

        val y2 = mod(y * y)
        // S = 4·X·Y².
        val s = mod(x * y2 shl 2)
        val zz = mod(z * z)
        // Uses a = -3, which holds for secp256r1: M = 3(X - Z²)(X + Z²) equals 3X² + aZ⁴ without
        // computing Z⁴. The stored `a` is not read here.
        val m = mod(modAdd(x, zz) * modSub(x, zz) * BigInteger.valueOf(3))
        val x3 = modSub(mod(m * m), modDouble(s))
        val y2sq = mod(y2 * y2)
        // 8·Y⁴, built from three modular doublings so each step stays below p.
        val y43 = modDouble(modDouble(modDouble(y2sq)))
        val y3 = modSub(mod(m * modSub(s, x3)), y43)
        val z3 = mod(modDouble(y) * z)

        out[0] = x3
        out[1] = y3
        out[2] = z3
    }

    /**
     * Raw Jacobian addition.
     * Writes result to out array [X3, Y3, Z3] to avoid allocation.
     * Falls back to doubling when both inputs are the same point.
     */
    private fun rawJacobianAdd(x1: BigInteger, y1: BigInteger, z1: BigInteger,
                                x2: BigInteger, y2: BigInteger, z2: BigInteger,
                                out: Array<BigInteger>) {
        if (z1 == BigInteger.ZERO) {
            out[0] = x2; out[1] = y2; out[2] = z2
            return
        }
        if (z2 == BigInteger.ZERO) {
            out[0] = x1; out[1] = y1; out[2] = z1
            return
        }

        val z1z1 = z1 * z1
        val z2z2 = z2 * z2
        val u1 = mod(x1 * z2z2)
        val u2 = mod(x2 * z1z1)
        val s1 = mod(y1 * z2z2 * z2)
        val s2 = mod(y2 * z1z1 * z1)

        val h = modSub(u2, u1)
        val r = modSub(s2, s1)

        // Equal U and equal S mean both inputs are the same point, so the chord formula would
        // divide by zero and doubling is used. Equal U with different S means P + (−P), which
        // gives infinity.
        if (h == BigInteger.ZERO) {
            if (r == BigInteger.ZERO) {
                rawJacobianDouble(x1, y1, z1, out)
            } else {
                out[0] = BigInteger.ZERO; out[1] = BigInteger.ZERO; out[2] = BigInteger.ZERO
            }
            return
        }

        val hh = mod(h * h)
        val hhh = mod(hh * h)
        val u1hh = mod(u1 * hh)
        val r2 = mod(r * r)

        val x3 = modSub(modSub(r2, hhh), modDouble(u1hh))
        val y3 = modSub(mod(r * modSub(u1hh, x3)), mod(s1 * hhh))
        val z3 = mod(h * z1 * z2)

        out[0] = x3
        out[1] = y3
        out[2] = z3
    }

    /**
     * Raw mixed Jacobian + Affine addition, where the second point has Z=1.
     * Writes result to out array [X3, Y3, Z3] to avoid allocation.
     */
    private fun rawJacobianAddMixed(x1: BigInteger, y1: BigInteger, z1: BigInteger,
                                     x2: BigInteger, y2: BigInteger,
                                     out: Array<BigInteger>) {
        // An accumulator at infinity becomes the affine operand itself, with Z = 1.
        if (z1 == BigInteger.ZERO) {
            out[0] = x2
            out[1] = y2
            out[2] = BigInteger.ONE
            return
        }

        val z1z1 = z1 * z1
        val u2 = mod(x2 * z1z1)
        val s2 = mod(y2 * z1z1 * z1)

        val h = modSub(u2, x1)
        val r = modSub(s2, y1)

        if (h == BigInteger.ZERO) {
            if (r == BigInteger.ZERO) {
                rawJacobianDouble(x1, y1, z1, out)
            } else {
                out[0] = BigInteger.ZERO; out[1] = BigInteger.ZERO; out[2] = BigInteger.ZERO
            }
            return
        }

        val hh = mod(h * h)
        val hhh = mod(hh * h)
        val x1hh = mod(x1 * hh)
        val r2 = mod(r * r)

        val x3 = modSub(modSub(r2, hhh), modDouble(x1hh))
        val y3 = modSub(mod(r * modSub(x1hh, x3)), mod(y1 * hhh))
        val z3 = mod(h * z1)

        out[0] = x3
        out[1] = y3
        out[2] = z3
    }

    // Wrapper functions that create Point objects from raw arithmetic results
    private fun jacobianDouble(p1: Point): Point {
        if (p1.infinity) return p1

        val out = Array(3) { BigInteger.ZERO }
        rawJacobianDouble(p1.X, p1.Y, p1.Z, out)
        return Point.fromJacobian(out[0], out[1], out[2])
    }

    private fun jacobianAdd(p1: Point, p2: Point): Point {
        if (p1.infinity) return p2
        if (p2.infinity) return p1

        val out = Array(3) { BigInteger.ZERO }
        rawJacobianAdd(p1.X, p1.Y, p1.Z, p2.X, p2.Y, p2.Z, out)
        return Point.fromJacobian(out[0], out[1], out[2])
    }

    // Mixed Jacobian + Affine addition
    // p2 must be affine (Z=1)
    private fun jacobianAddMixed(p1: Point, p2: Point): Point {
        if (p1.infinity) return p2
        if (p2.infinity) return p1
        // The raw routine ignores p2.Z and takes it to be 1.
        require(p2.isAffineLike) { "Mixed addition requires p2 to be affine-like (Z=1)" }

        val out = Array(3) { BigInteger.ZERO }
        rawJacobianAddMixed(p1.X, p1.Y, p1.Z, p2.X, p2.Y, out)
        return Point.fromJacobian(out[0], out[1], out[2])
    }

    // Scalar multiplication using the Non-Adjacent Form (NAF) of the scalar
    // to reduce the number of additions
    internal fun multiply(k: BigInteger, p1: Point): Point {
        if (p1.infinity) return p1
        // n·P is infinity, so the scalar is reduced mod n. Negative k therefore maps into [0, n).
        val scalar = modN(k)
        if (scalar == BigInteger.ZERO) return Point.INF

        // Convert scalar to NAF representation
        val naf = ArrayList<Int>()
        var temp = scalar
        while (temp.signum() != 0) {
            if (temp.testBit(0)) {
                // If temp ≡ 1 (mod 4) the digit is +1, and if temp ≡ 3 the digit is −1. Either way
                // the next bit becomes zero, so no two nonzero digits are adjacent. Example: 7
                // gives digits [−1, 0, 0, 1] (lowest first), which is 8 − 1.
                val digit = if ((temp and BigInteger.valueOf(3)).toInt() == 1) 1 else -1
                naf.add(digit)
                temp -= BigInteger.valueOf(digit.toLong())
            } else {
                naf.add(0)
            }
            temp = temp shr 1
        }

        // Use mixed addition if point is affine-like
        val isP1Affine = p1.isAffineLike
        val p1X = p1.X
        val p1Y = p1.Y
        val p1Z = p1.Z
        // A −1 digit adds −P. In Jacobian form that only negates Y, with X and Z unchanged.
        val p1YNeg = mod(p.subtract(p1.Y))

        // Starts at infinity (Z = 0). The first doubling keeps it there, and the first addition
        // copies in the operand.
        var rx = BigInteger.ZERO
        var ry = BigInteger.ZERO
        var rz = BigInteger.ZERO
        val out = Array(3) { BigInteger.ZERO }

        // Digits are processed from most significant to least: double, then add ±P.
        for (i in naf.indices.reversed()) {
            // Double in place
            rawJacobianDouble(rx, ry, rz, out)
            rx = out[0]
            ry = out[1]
            rz = out[2]

            // Add/subtract in place
            if (naf[i] != 0) {
                if (naf[i] == 1) {
                    if (isP1Affine) {
                        rawJacobianAddMixed(rx, ry, rz, p1X, p1Y, out)
                    } else {
                        rawJacobianAdd(rx, ry, rz, p1X, p1Y, p1Z, out)
                    }
                    rx = out[0]
                    ry = out[1]
                    rz = out[2]
                } else {
                    if (isP1Affine) {
                        rawJacobianAddMixed(rx, ry, rz, p1X, p1YNeg, out)
                    } else {
                        rawJacobianAdd(rx, ry, rz, p1X, p1YNeg, p1Z, out)
                    }
                    rx = out[0]
                    ry = out[1]
                    rz = out[2]
                }
            }
        }

        return Point.fromJacobian(rx, ry, rz)
    }

    // Shamir's trick: simultaneous scalar multiplication
    // Computes k1*P1 + k2*P2 with one shared doubling chain
    internal fun multiplyTwo(k1: BigInteger, p1: Point, k2: BigInteger, p2: Point): Point {
        // Edge cases
        if (p1.infinity) return multiply(k2, p2)
        if (p2.infinity) return multiply(k1, p1)

        val s1 = modN(k1)
        val s2 = modN(k2)
        if (s1 == BigInteger.ZERO) return multiply(s2, p2)
        if (s2 == BigInteger.ZERO) return multiply(s1, p1)

        // Precompute p1 + p2 once
        val p1X = p1.X
        val p1Y = p1.Y
        val p1Z = p1.Z
        val p2X = p2.X
        val p2Y = p2.Y
        val p2Z = p2.Z

        val out = Array(3) { BigInteger.ZERO }

        // Compute p1 + p2 (both may be Jacobian or affine-like)
        rawJacobianAdd(p1X, p1Y, p1Z, p2X, p2Y, p2Z, out)
        val p3x = out[0]
        val p3y = out[1]
        val p3z = out[2]

        // Mixed addition is used for operands that are affine-like (Z=1)
        val p1IsAffine = p1.isAffineLike
        val p2IsAffine = p2.isAffineLike

        // Process scalars bit by bit from MSB to LSB
        val bitLength = maxOf(s1.bitLength(), s2.bitLength())

        var rx = BigInteger.ZERO
        var ry = BigInteger.ZERO
        var rz = BigInteger.ZERO

        for (i in bitLength - 1 downTo 0) {
            // Double in place
            rawJacobianDouble(rx, ry, rz, out)
            rx = out[0]
            ry = out[1]
            rz = out[2]

            // Shamir's trick: add precomputed point based on scalar bits
            val bit1 = s1.testBit(i)
            val bit2 = s2.testBit(i)

            // Both bits set means P1 + P2 is added in a single addition instead of two.
            if (bit1 && bit2) {
                // Use precomputed p1+p2
                rawJacobianAdd(rx, ry, rz, p3x, p3y, p3z, out)
                rx = out[0]
                ry = out[1]
                rz = out[2]
            } else if (bit1) {
                // Add p1 (affine if possible)
                if (p1IsAffine) {
                    rawJacobianAddMixed(rx, ry, rz, p1X, p1Y, out)
                } else {
                    rawJacobianAdd(rx, ry, rz, p1X, p1Y, p1Z, out)
                }
                rx = out[0]
                ry = out[1]
                rz = out[2]
            } else if (bit2) {
                // Add p2 (affine if possible)
                if (p2IsAffine) {
                    rawJacobianAddMixed(rx, ry, rz, p2X, p2Y, out)
                } else {
                    rawJacobianAdd(rx, ry, rz, p2X, p2Y, p2Z, out)
                }
                rx = out[0]
                ry = out[1]
                rz = out[2]
            }
        }

        return Point.fromJacobian(rx, ry, rz)
    }

    internal fun subtract(p1: Point, p2: Point): Point = add(p1, negate(p2))

    internal fun decompressPoint(x: BigInteger, yOdd: Boolean): Point {
        val xMod = mod(x)
        val rhs = mod(xMod * xMod * xMod + a * xMod + b)
        // p ≡ 3 (mod 4) for this curve, so rhs^((p+1)/4) is a square root whenever one exists.
        val exp = (p + BigInteger.ONE).shiftRight(2)
        var y = rhs.modPow(exp, p)
        // The squaring check fails when x³ + ax + b is not a quadratic residue. In that case no
        // point has this x, and infinity is returned.
        if (mod(y * y) != rhs) return Point.INF

        val yIsOdd = y.testBit(0)
        // p is odd, so p − y has the opposite parity to a nonzero y.
        if (yIsOdd != yOdd) {
            y = mod(p - y)
        }
        return Point.fromAffine(xMod, y)
    }

    internal fun toPublicKey(point: Point, spec: ECParameterSpec = ecSpec): ECPublicKey {
        if (point.infinity) throw IllegalArgumentException("Point at infinity cannot be converted to public key")
        val factory = KeyFactory.getInstance("EC")
        // ECPoint holds affine coordinates, so this forces a Z inversion.
        val publicSpec = ECPublicKeySpec(ECPoint(point.affineX, point.affineY), spec)
        return factory.generatePublic(publicSpec) as ECPublicKey
    }

}
