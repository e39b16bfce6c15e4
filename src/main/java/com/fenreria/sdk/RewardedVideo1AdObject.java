/*
 * Data holder for the rewarded video type registered under id "9" in AdType. Each of its six
 * component fields is bound to a numeric id through FieldId and exposed read-only by a getter.
 */
package com.fenreria.sdk;

import com.fenreria.sdk.annotation.FieldId;

/**
 * Has the field ids that FieldId maps; each getter returns its bound field.
 */
public class RewardedVideo1AdObject extends AdObject {
    /**
     * The id on each field, not its position, links it to a component: desc carries 8 while video
     * carries 6.
     */
    @FieldId(id = 1)
    private AdData.TextComponent title;
    @FieldId(id = 3)
    private AdData.ButtonComponent button;
    @FieldId(id = 8)
    private AdData.TextComponent desc;
    @FieldId(id = 6)
    private AdData.VideoComponent video;
    @FieldId(id = 22)
    private AdData.TimeCountComponent timeCount;
    @FieldId(id = 17)
    private AdData.AvatarComponent adAvatar;

    /**
     * Passes null up to AdObject; being protected, it is reachable only from subclasses and the
     * same package.
     */
    protected RewardedVideo1AdObject() {
        super(null);
    }

    public AdData.TextComponent getTitle() {
        return title;
    }

    public AdData.VideoComponent getVideo() {
        return video;
    }

    public AdData.ButtonComponent getButton() {
        return button;
    }

    public AdData.TimeCountComponent getTimeCount() {
        return timeCount;
    }

    public AdData.AvatarComponent getAdAvatar() {
        return adAvatar;
    }

    public AdData.TextComponent getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "RewardedVideo1AdObject(title=" + this.getTitle() + ", button=" + this.getButton() + ", desc=" + this.getDesc() + ", video=" + this.getVideo() + ", timeCount=" + this.getTimeCount() + ", adAvatar=" + this.getAdAvatar() + ")";
    }
}
