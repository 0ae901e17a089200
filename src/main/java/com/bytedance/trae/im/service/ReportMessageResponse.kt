package com.bytedance.trae.im.service

/** Payload of a message report; callers read only the envelope's code. */
class ReportMessageResponse
