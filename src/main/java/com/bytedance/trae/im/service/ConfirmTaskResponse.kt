package com.bytedance.trae.im.service

/** Payload of a task confirmation; callers read only the envelope's code. */
class ConfirmTaskResponse
