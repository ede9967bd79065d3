/*
 * Tells whether a comma-separated rules string grants the watermark right.
 */
package com.welvevia.manager;

import java.util.Arrays;

/**
 * 会员权限规则：解密后的规则是以逗号分隔的权限名
 */
public class RulesAccessManager {
    public static final String VIP_VIDEO_WATERMARK = "vip_video_watermark";

    public static boolean hasVipVideoWatermark(String rules) {
        // Spaces around commas and at the ends are dropped, then names must match exactly. For
        // example, " vip_ad , vip_video_watermark " gives true, and null gives false.
        return rules != null && Arrays.asList(rules.trim().split("\\s*,\\s*")).contains(VIP_VIDEO_WATERMARK);
    }
}
