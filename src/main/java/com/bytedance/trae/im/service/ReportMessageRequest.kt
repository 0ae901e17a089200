package com.bytedance.trae.im.service

/** Body of POST api/solo_hub/v1/conversations/messages/reports. No caller sets fields yet. */
class ReportMessageRequest
