/*
 * Computes an identifier for the installed app from its own APK file. It collects the 20-byte
 * SHA-1 signature field from every entry whose name ends in ".dex", orders those fields by their
 * hex text, feeds them into MD5 and returns the hex digest. getInfo chooses between two readers.
 * The fast reader maps the APK and walks the ZIP central directory by hand, inflating only the
 * first 32 bytes of each compressed dex. The ZipFile-based reader runs when the fast one is
 * disabled, throws, or returns null.
 */
package com.bytedance.badger.module

import android.content.Context
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.DataString
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import java.security.MessageDigest
import java.util.zip.DataFormatException
import java.util.zip.Inflater
import java.util.zip.ZipFile

internal class AppUuidProvider : FeatureGatedModule() {

    /**
     * Finds the end-of-central-directory record, then visits the central-directory entries in
     * order and pulls the signature from each dex entry; a single failed extraction makes the
     * whole result null.
     */
    private fun readUuidFromMappedApk(context: Context): String? {
        val apkFile = File(context.packageCodePath ?: return null)
        if (!apkFile.exists()) return null

        val extractedHashes = ArrayList<ByteArray>(4)

        return RandomAccessFile(apkFile, "r").use { raf ->
            val channel = raf.channel
            val buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size())
            buffer.order(ByteOrder.LITTLE_ENDIAN)

            // The end record is 22 bytes plus a comment of up to 0xFFFF bytes, so the backward
            // search starts at limit-22 and goes back at most that far, clamped at 0; for example,
            // a 100-byte file is searched from offset 78 down to 0.
            val minCdOff = (buffer.limit() - 22 - 0xFFFF).coerceAtLeast(0)
            val eocdOff = (buffer.limit() - 22 downTo minCdOff).firstOrNull { idx ->
                buffer.getInt(idx) == 0x06054B50
            } ?: return null

            // Offsets 16 and 10 of the end record hold the central-directory start and the total
            // entry count; the count is read as unsigned.
            val cdOffset = buffer.getInt(eocdOff + 16)
            val entryCount = buffer.getShort(eocdOff + 10).toInt() and 0xFFFF

            var ptr = cdOffset
            // Reused for names up to 128 bytes; a longer name gets its own array.
            val local = ByteArray(128)

            // nowrap is true because ZIP deflate data has no zlib header; the one Inflater is
            // reset for each entry and released in finally.
            val inflater = Inflater(true)
            val inflateInput = ByteArray(4096)
            // 32 bytes reach the end of the dex signature field, which is 12 + 20.
            val inflateOutput = ByteArray(32)

            try {
                repeat(entryCount) {
                    if (ptr + 46 > buffer.limit()) return null
                    if (buffer.getInt(ptr) != 0x02014B50) return null

                    val method = buffer.getShort(ptr + 10).toInt() and 0xFFFF
                    val nameLen = buffer.getShort(ptr + 28).toInt() and 0xFFFF
                    val extraLen = buffer.getShort(ptr + 30).toInt() and 0xFFFF
                    val commentLen = buffer.getShort(ptr + 32).toInt() and 0xFFFF
                    val compSize = buffer.getInt(ptr + 20)
                    val localOffset = buffer.getInt(ptr + 42)

                    // Summed as Long so that large name, extra and comment lengths cannot wrap
                    // before the bounds check.
                    val next = ptr + 46L + nameLen + extraLen + commentLen
                    if (next > buffer.limit()) return null

                    val nameBuf = if (nameLen > local.size) ByteArray(nameLen) else local
                    buffer.position(ptr + 46)
                    buffer.get(nameBuf, 0, nameLen)

                    val isDex = nameLen >= 4 &&
                            nameBuf[nameLen - 4] == '.'.code.toByte() &&
                            nameBuf[nameLen - 3] == 'd'.code.toByte() &&
                            nameBuf[nameLen - 2] == 'e'.code.toByte() &&
                            nameBuf[nameLen - 1] == 'x'.code.toByte()

                    // Entries with a compressed size of zero are skipped, not treated as failures.
                    if (isDex && compSize > 0) {
                        val extracted = inflateDexUuid(buffer, localOffset, method, inflater, inflateInput, inflateOutput, compSize)
                            ?: run {
                                val name = String(nameBuf, 0, nameLen, Charsets.UTF_8)
                                BadgerLog.error("AppUUIDProvider", "read  failed : $name")
                                return null
                            }
                        extractedHashes.add(extracted)
                    }

                    ptr = next.toInt()
                }
            } finally {
                inflater.end()
            }

            if (extractedHashes.isEmpty()) return null

            // Sorting by hex text makes the digest independent of entry order in the archive;
            // equal keys mean equal bytes, so ties cannot change the result.
            val md = MessageDigest.getInstance("MD5")
            extractedHashes
                .map { bytes -> bytes.joinToString("") { b -> "%02x".format(b) } to bytes }
                .sortedBy { it.first }
                .forEach { (_, bytes) -> md.update(bytes) }

            md.digest().joinToString(separator = "") { b -> "%02x".format(b) }
        }
    }

    /**
     * Gives the same identifier as the mapped reader, but through java.util.zip streams: for each
     * dex entry it skips 12 bytes and takes the next 20.
     */
    private fun readUuidFromZipEntries(context: Context): String? {
        val apkFile = File(context.packageCodePath)
        if (!apkFile.exists()) return null

        ZipFile(apkFile).use { zipFile ->
            val dexEntries = zipFile.entries().toList()
                .filter { it.name.endsWith(".dex") }
                .sortedBy { it.name }
            if (dexEntries.isEmpty()) return null

            val hashes = dexEntries
                .map { entry ->
                    zipFile.getInputStream(entry).use { input ->
                        val bytesToSkip = 12L
                        // A stream too short to hold a dex header makes the whole result null.
                        if (input.skip(bytesToSkip) < bytesToSkip) return null

                        val hashBytes = ByteArray(20)
                        if (input.read(hashBytes) != 20) return null

                        hashBytes
                    }
                }.asSequence()


            val digest = MessageDigest.getInstance("MD5")

            hashes
                .map { it.joinToString(separator = "") { b -> "%02x".format(b) } to it }
                .sortedBy { it.first }
                .forEach { (_, bytes) ->
                    digest.update(bytes)
                }

            return digest.digest().joinToString(separator = "") { eachByte -> "%02x".format(eachByte) }
        }
    }

    /**
     * Returns the 20 signature bytes of one dex entry. Stored entries are read directly at data
     * start + 12. Deflated entries are inflated only until 32 output bytes exist. Any other
     * compression method yields null.
     */
    private fun inflateDexUuid(
        buffer: ByteBuffer,
        localHeaderOffset: Int,
        compressionMethod: Int,
        inflater: Inflater,
        inBuffer: ByteArray,
        outBuffer: ByteArray,
        compressedSize: Int,
    ): ByteArray? {
        if (compressedSize <= 0) return null

        if (localHeaderOffset < 0 || localHeaderOffset + 30 > buffer.limit()) return null
        if (buffer.getInt(localHeaderOffset) != 0x04034B50) return null
        val localNameLen = buffer.getShort(localHeaderOffset + 26).toInt() and 0xFFFF
        val localExtraLen = buffer.getShort(localHeaderOffset + 28).toInt() and 0xFFFF
        // The local header has its own name and extra lengths, which can differ from the central
        // directory's, so data begins at offset + 30 + name + extra.
        val dataStart = localHeaderOffset + 30L + localNameLen + localExtraLen
        if (dataStart > buffer.limit()) return null
        var readOffset = dataStart.toInt()

        if (compressionMethod == 0) {
            val dexHeaderOffset = readOffset + 12
            if (dexHeaderOffset + 20 > buffer.limit()) return null
            buffer.position(dexHeaderOffset)
            val out = ByteArray(20)
            buffer.get(out)
            return out
        }
        if (compressionMethod != 8) return null

        // Rejects a compressed size that would run past the end of the mapping.
        if (compressedSize > buffer.limit() - readOffset) return null

        inflater.reset()

        var remaining = compressedSize
        var outOffset = 0
        // Feeds at most 4096 input bytes per round and stops once 32 bytes are produced or the
        // input is used up, so a large dex is never fully inflated.
        while (remaining > 0 && outOffset < outBuffer.size) {
            try {
                val read = minOf(remaining, inBuffer.size)
                if (read <= 0) return null
                buffer.position(readOffset)
                buffer.get(inBuffer, 0, read)
                inflater.setInput(inBuffer, 0, read)
                readOffset += read
                remaining -= read

                while (!inflater.needsInput() && outOffset < outBuffer.size) {
                    val count = inflater.inflate(outBuffer, outOffset, outBuffer.size - outOffset)
                    // Zero output means the inflater needs more input or has finished; the outer
                    // loop then either supplies the next chunk or ends.
                    if (count == 0) break
                    outOffset += count
                }
            } catch (e: DataFormatException) {
                BadgerLog.error("AppUUIDProvider", "Failed to inflate due to data format error.", e)
                return null
            }
        }
        // Fewer than 32 inflated bytes means the header was never reached.
        if (outOffset < outBuffer.size) return null
        val magicHash = outBuffer.copyOfRange(12, 32)
        return magicHash
    }




    override fun getInfo(context: Context, config: String, requestData: BadgerRequestData): BadgerResult {
        val start = System.currentTimeMillis()
        // Exceptions from the fast path are logged and turned into null so that the ZipFile reader
        // still runs.
        val uuid = if (BadgerConfig.uuidUseFast) {
            val fastUUID = try {
                readUuidFromMappedApk(context)
            } catch (exception: Exception) {
                BadgerLog.error("AppUUIDProvider", "fast failed", exception)
                null
            }
            fastUUID ?: readUuidFromZipEntries(context)
        } else {
            readUuidFromZipEntries(context)
        }
        val end = System.currentTimeMillis()
        BadgerLog.info("AppUUIDProvider", "cost ${end - start}")
        // A null or empty identifier is reported as failure code -1000.
        return if (!uuid.isNullOrEmpty()) {
            BadgerResult.Success(DataString(uuid))
        } else {
            BadgerResult.Failure(-1000, "uuid is null")
        }
    }
}
