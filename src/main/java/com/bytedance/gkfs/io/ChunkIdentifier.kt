package com.bytedance.gkfs.io

/**
 * Identifies one chunk of a stored file.
 */
class ChunkIdentifier
