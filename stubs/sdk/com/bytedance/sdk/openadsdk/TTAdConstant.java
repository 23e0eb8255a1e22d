// Stand-in for the ad SDK (not the real library).
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public enum RitScenes { CUSTOMIZE_SCENES }
}
