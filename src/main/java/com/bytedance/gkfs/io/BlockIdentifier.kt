package com.bytedance.gkfs.io

/**
 * Identifies the block that holds a chunk.
 */
class BlockIdentifier
