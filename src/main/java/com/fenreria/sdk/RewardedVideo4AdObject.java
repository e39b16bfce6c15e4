/*
 * Rewarded video ad whose fields are tied by @FieldId to asset ids in the server's assets array:
 * avatar 17, title 1, action button 3, description 8, video 6 and countdown 22. The getters return
 * the fields as they were filled, and toString lists them all.
 */
package com.fenreria.sdk;

import com.fenreria.sdk.annotation.FieldId;

/**
 * Rewarded video ad, style "12".
 */
public class RewardedVideo4AdObject extends AdObject {

    @FieldId(id = 17)
    private AdData.AvatarComponent adAvatar;

    @FieldId(id = 1)
    private AdData.TextComponent title;

    @FieldId(id = 3)
    private AdData.ButtonComponent button;    // 行动按钮

    @FieldId(id = 8)
    private AdData.TextComponent desc;

    @FieldId(id = 6)
    private AdData.VideoComponent video; // 视频

    @FieldId(id = 22)
    private AdData.TimeCountComponent timeCount;  // 倒计时


    /**
     * Passes null to the AdObject constructor; every field starts null until something assigns it,
     * so each getter may return null.
     */
    protected RewardedVideo4AdObject() {
        super(null);
    }

    public AdData.AvatarComponent getAdAvatar() {
        return adAvatar;
    }

    public AdData.ButtonComponent getButton() {
        return button;
    }

    public AdData.TextComponent getDesc() {
        return desc;
    }

    public AdData.TextComponent getTitle() {
        return title;
    }

    public AdData.VideoComponent getVideo() {
        return video;
    }

    public AdData.TimeCountComponent getTimeCount() {
        return timeCount;
    }

    @Override
    public String toString() {
        // Lists adAvatar last, out of declaration order; any null component prints as "null".
        return "RewardedVideo4AdObject(" +
                "title=" + getTitle() +
                ", " +
                "button=" + getButton() +
                ", " +
                "desc=" + getDesc() +
                ", " +
                "video=" + getVideo() +
                ", " +
                "timeCount=" + getTimeCount() +
                ", " +
                "adAvatar=" + getAdAvatar() +
                ")";
    }
}
