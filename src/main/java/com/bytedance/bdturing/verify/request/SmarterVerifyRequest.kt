package com.bytedance.bdturing.verify.request

import org.json.JSONObject

/** A verification whose page is handed the data the risk check collected. */
class SmarterVerifyRequest(type: Int, url: String, val smarterData: JSONObject?) : AbstractRequest(type, url)
