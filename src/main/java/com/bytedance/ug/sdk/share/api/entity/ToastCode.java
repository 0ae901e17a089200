package com.bytedance.ug.sdk.share.api.entity;

/**
 * @entity Toast Code
 */
public class ToastCode {

    /**
     * COPY_LINK_SUCCESS 复制成功
     */
    public static final int COPY_LINK_SUCCESS = 0;

    /**
     * COPY_LINK_FAILED 复制失败
     */
    public static final int COPY_LINK_FAILED = 1;

    /**
     * SAVE_FILE_CANCEL 用户手动取消
     */
    public static final int SAVE_FILE_CANCEL = 2;

    /**
     * SAVE_FILE_FAILED 保存文件失败
     */
    public static final int SAVE_FILE_FAILED = 3;

    /**
     * SAVE_IMAGE_FAILED 保存图片失败
     */
    public static final int SAVE_IMAGE_FAILED = 4;

    /**
     * SAVE_VIDEO_FAILED 保存视频失败
     */
    public static final int SAVE_VIDEO_FAILED = 5;

    /**
     * SAVE_VIDEO_CANCEL 保存视频用户手动取消
     */
    public static final int SAVE_VIDEO_CANCEL = 6;

    /**
     * SAVE_VIDEO_PERMISSION_DENIED 保存视频失败（权限拒绝）
     */
    public static final int SAVE_VIDEO_PERMISSION_DENIED = 7;

    /**
     * SAVE_IMAGE_TO_ALBUM_SUCCESS 图片保存到相册成功
     */
    public static final int SAVE_IMAGE_TO_ALBUM_SUCCESS = 8;

    /**
     * SAVE_IMAGE_TO_ALBUM_FAILED 图片保存到相册失败
     */
    public static final int SAVE_IMAGE_TO_ALBUM_FAILED = 9;

    /**
     * SAVE_IMAGE_PERMISSION_DENIED 保存图片失败（权限拒绝）
     */
    public static final int SAVE_IMAGE_PERMISSION_DENIED = 10;

    /**
     * SAVE_IMAGE_TOKEN_SUCCESS 保存图片成功（token口令）
     */
    public static final int SAVE_IMAGE_TOKEN_SUCCESS = 11;

    /**
     * SAVE_VIDEO_TO_ALBUM_SUCCESS 视频保存到相册成功
     */
    public static final int SAVE_VIDEO_TO_ALBUM_SUCCESS = 12;

    /**
     * DINGDING_NOT_INSTALL 钉钉未安装
     */
    public static final int DINGDING_NOT_INSTALL = 100;

    /**
     * DOUYIN_NOT_INSTALL 抖音未安装
     */
    public static final int DOUYIN_NOT_INSTALL = 101;

    /**
     * DUOSHAN_NOT_INSTALL 多闪未安装
     */
    public static final int DUOSHAN_NOT_INSTALL = 102;

    /**
     * DUOSHAN_NOT_SUPPORT 多闪业务方暂不支持多闪分享
     */
    public static final int DUOSHAN_NOT_SUPPORT = 103;

    /**
     * WEIXIN_NOT_INSTALL 微信未安装
     */
    public static final int WEIXIN_NOT_INSTALL = 104;

    /**
     * QQ_NOT_INSTALL QQ未安装
     */
    public static final int QQ_NOT_INSTALL = 105;

    /**
     * WEIBO_NOT_INSTALL 微博未安装
     */
    public static final int WEIBO_NOT_INSTALL = 106;

    /**
     * FEILIAO_NOT_INSTALL 飞聊未安装
     */
    public static final int FEILIAO_NOT_INSTALL = 107;

    /**
     * FEILIAO_NOT_SUPPORT 飞聊暂不支持该分享
     */
    public static final int FEILIAO_NOT_SUPPORT = 108;

    /**
     * FEISHU_NOT_INSTALL 飞书未安装
     */
    public static final int FEISHU_NOT_INSTALL = 109;

    /**
     * FEISHU_NOT_SUPPORT 飞书暂不支持该分享
     */
    public static final int FEISHU_NOT_SUPPORT = 110;

    /**
     * TOUTIAO_NOT_INSTALL 头条未安装
     */
    public static final int TOUTIAO_NOT_INSTALL = 111;

    /**
     * ZHIFUBAO_NOT_INSTALL 支付宝未安装
     */
    public static final int ZHIFUBAO_NOT_INSTALL = 112;

    /**
     * ZHIFUBAO_NOT_SUPPORT 支付宝暂不支持该分享
     */
    public static final int ZHIFUBAO_NOT_SUPPORT = 113;

    /**
     * DOUYIN_NOT_SUPPORT 抖音暂不支持该分享
     */
    public static final int DOUYIN_NOT_SUPPORT = 114;

    /**
     * FACEBOOK_NOT_INSTALL Facebook未安装
     */
    public static final int FACEBOOK_NOT_INSTALL = 200;

    /**
     * FACEBOOK_NOT_OPENED Facebook未登录
     */
    public static final int FACEBOOK_NOT_OPENED = 201;

    /**
     * INSTAGRAM_NOT_INSTALL Instagram未安装
     */
    public static final int INSTAGRAM_NOT_INSTALL = 202;

    /**
     * KAKAO_NOT_INSTALL Kakao未安装
     */
    public static final int KAKAO_NOT_INSTALL = 203;

    /**
     * KAKAO_STORY_NOT_INSTALL KakaoStory未安装
     */
    public static final int KAKAO_STORY_NOT_INSTALL = 210;

    /**
     * LINE_NOT_INSTALL Line未安装
     */
    public static final int LINE_NOT_INSTALL = 204;

    /**
     * MESSENGER_NOT_INSTALL Messenger未安装
     */
    public static final int MESSENGER_NOT_INSTALL = 205;

    /**
     * SNAPCHAT_NOT_INSTALL Snapchat未安装
     */
    public static final int SNAPCHAT_NOT_INSTALL = 206;

    /**
     * TIKTOK_NOT_INSTALL TikTok未安装
     */
    public static final int TIKTOK_NOT_INSTALL = 207;

    /**
     * TWITTER_NOT_INSTALL Twitter未安装
     */
    public static final int TWITTER_NOT_INSTALL = 208;

    /**
     * WHATSAPP_NOT_INSTALL WhatsApp未安装
     */
    public static final int WHATSAPP_NOT_INSTALL = 209;

    /**
     * Telegram 未安装
     */
    public static final int TELEGRAM_NOT_INSTALL = 212;

    /**
     * VK 未安装
     */
    public static final int VK_NOT_INSTALL = 211;

    /**
     * 因违规导致分享失败
     */
    public static final int SHARE_ILLEGAL_CONTENT = 213;
}
