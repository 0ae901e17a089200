package com.bytedance.vcloud.uniplayer

/**
 * Callers pass value, so ids must stay unique and unchanged. Declaration order is not numeric
 * order (43245 sits before 43106), so look keys up by value, not by ordinal.
 */
enum class InstIntKey(val value: Int) {
  ENABLE_IOS_VIDEO_SR(22009), // 0 - disable sr, 1 - enable sr, -1 default
  /**
   * This uses the same id, 25001, as PlayIntKey.START_PLAY_TIME_MS, so change both together.
   */
  START_PLAY_TIME_MS(25001), //设置 setDataSource 后的，第一次 start 的时候提前 seek 到的位置。 TODO 确认 ms 还是 sec
  VIDEO_HARDWARE_DECODER(25002), // 设置是否开启硬解
  NETWORK_TIMEOUT_US(25003), // 用 URL 起播时网络超时时长，单位微妙
  BUFFERING_TIMEOUT_MS(25004), // 卡顿时长过长的报错时长
  SET_TRACK_VOLUME(25020), // 设置独立音轨的音量大小。一般用于音频起播前设定，值域为0~1.0，小于0不生效
  ENABLE_AUDIO_EFFECT(25023), // TTPlayerSetIntOption(IOS_OPTION_ENABLE_AUDIO_EFFECT)
  AUDIO_EFFECT_TYPE(25027), // iOS only; value: AUDIO_VOICE_EFFECT_LIVE / AUDIO_VOICE_EFFECT_STUDIO / AUDIO_VOICE_EFFECT_PARTY
  DEFAULT_VIDEO_BITRATE(25158), // iOS_OPTION_DEFAULT_VIDEO_BITRATE，注意ios目前只支持Vod视频使用
  DEFAULT_AUDIO_BITRATE(25159), // IOS_OPTION_DEFAULT_AUDIO_BITRATE, 默认音轨码率
  HIJACK_EXIT(25164), // 打包后门禁，禁用劫持
  HTTP_AUTO_RANGE_OFFSET(25187), // 在点唱机场景，使用TTAVPlayer播放时，IOS_OPTION_HTTP_AUTO_RANGE_OFFSET: 控制预请求字节大小
  POSITION_UPDATE_INTERVAL(25237), // iOS专有，控制position代理回调的频率，单位ms，如100为0.1s回调频率，建议大于等于100，默认250
  MDL_CACHE_MODE(25328),
  CACHE_MAX_SECONDS(25331),
  /**
   * For example, 3 plays three times, while both 0 and 1 play once.
   */
  PLAY_LOOP_COUNT(25344), // 仅支持Vod音频起播调用，循环次数：0 or 1 不循环， -1 for inf, >= 2, 循环次数，通过 UniLoopListener 查看循环次数变化
  LOOP_START_TIME_MS(25345), // 仅支持Vod音频起播调用，循环起始点：默认值为 -1，不设置循环起始点。seek mode 默认为0
  LOOP_END_TIME_MS(25346), // 仅支持Vod音频起播调用，循环时长：每次循环时长，loop_start_time + loop_duration < video duration, 默认值：-1. seek mode 默认为0
  SEEK_END_ENABLE(25348), // vplayer_setInt(VPLAYER_OPTION_SEEK_END_ENABLE)
  ALL_RESOLUTION_VIDEO_SR(25388),
  ENABLE_IOS_VIDEO_BMF(25390), // value: 1 表示开启；默认0
  ENABLE_IO_RANGE(25430), // bool 字面量常量; 若开启AVPlayer + moov前置，才会设置这选项为1
  BMF_SR_ALGORITHMS(25431), // ms sr算法配置; value: metrics_unipipe::SRAlgorithms
  ENSURE_SR_GET_1ST_FRAME(42034), // 确保sr开启，拿到第一帧
  IGNORE_WAVE_LENGTH(42084), // iOS专有，调整波形等分份数，常规7份，值为1时只需要一份数据做聚合 ;目前使用场景，在后台上传音乐时使用
  MUTE_START_MIX_OTHERS(42143), // Player开始播放打断后台音乐&后台播放（复用ios仓播放静音时策略）
  DESIRE_RENDER_TYPE(43100), // 期望创建渲染对象类型
  AUDIO_STREAM_USAGE(43101), // 音频Stream类型控制
  VVC_HARDWARE_DECODE(43102), // [VVC] 是否启用硬解（ios默认值1，android默认值0）
  CPP_NOTIFY_NON_FORWARD(43245), // Sphaera Player不走CPP 消息上报转发
  DETECT_BLOCK_DURATION(43106), //回调 VplayerFeedBackMsg::VFB_BLOCK_INFO 中分片的下载耗时阈值，分片下载耗时超过该值则 VFB_BLOCK_INFO 的参数就会输出此分片耗时信息，单位：毫秒；如果不设置，块信息回调不携带分片下载耗时
  PREFER_MDL_PROTOCOL(60001), // 使用何种mdl protocol, mp4或者dash

  PREFER_CODEC_TYPE(63025), // Android，使用vod_media_codec提供硬解编解码能力

  /**
   * UniPlayer's own keys lie strictly between 64000 and 64999. The bounds are reserved, so the
   * next new key would take 64015.
   */
  ENGINE_KEY_LOW_BOUND(64000), // UniPlayer key 下界，这个值不能被用以set或get
  AWEME_TYPE(64001), // 表明业务是抖音还是西瓜视频
  AUTO_RESUME_WITH_FOCUS(64002), // 是否开启自动拿焦点
  ENABLE_ERROR_RETRY(64004), // iOS_OPTION_ENABLE_ERROR_RETRY，是否开启播放错误重试，默认为0
  ENABLE_VPP_ONCE(64005), // 每首音乐仅一次音效(VPP)设置，1为开启，0为关闭（默认）
  SOUND_POOL_PLAYER(64006), // SoundPool优化，复用Java层mediaplayer
  PLAYBACK_LOOP(64007), // 循环播放次数
  PLAYBACK_DISABLE_SEEK(64008), // 是否支持seek操作
  SOUND_CONFIG_REUSE(64009), //是否复用sounPool音效配置
  PRERENDER_REQ_RANGE(64010), //起播前预下载的区间
  PRERENDER_CACHE_MODE(64011), //起播前预下载区间的缓存模式
  PRERENDER_SCENE(64012), //预渲染引擎场景
  POSITION_SENSITIVE(64013), //获取进度频率，不用反复获取
  UT_CLIENT_IMPL_ID(64014), //上报接入方自定义维度 标签多选ID
  /**
   * Any new UniPlayer key must stay below this bound.
   */
  ENGINE_KEY_UPPER_BOUND(64999), // UniPlayer key 上界，这个值不能被用以set或get
}
