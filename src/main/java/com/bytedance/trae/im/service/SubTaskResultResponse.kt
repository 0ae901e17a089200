package com.bytedance.trae.im.service

/** Payload of a sub-task write-back; callers read only the envelope's code. */
class SubTaskResultResponse
