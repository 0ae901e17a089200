package com.bytedance.trae.im.service

/** Body of POST api/stream/v1/subtask/result. No caller sets fields yet. */
class SubTaskResultRequest
