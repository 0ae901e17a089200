/*
 * Holds the settings that a websocket connection is created from.
 */
package com.bytedance.kmp.network.websocket

class RawWebsocketInfo(
  val queries: Map<String, String>,
  val headers: Map<String, String>,
  val url: String,
  val protocol: String = "",
  val useCronet: Boolean = false,
) {
  
  /**
   * Defaults to 30, and the private setter leaves the secondary constructor as the only way to
   * change it.
   */
  var pingIntervalSeconds: Int = 30
    private set
  
  constructor(queries: Map<String, String>,
              headers: Map<String, String>,
              url: String,
              protocol: String = "",
              useCronet: Boolean = false,
              pingIntervalSeconds: Int) : this(queries, headers, url, protocol, useCronet) {
    this.pingIntervalSeconds = pingIntervalSeconds
  }
  
}
