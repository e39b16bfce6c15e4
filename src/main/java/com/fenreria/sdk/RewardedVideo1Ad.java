package com.fenreria.sdk;

/**
 * Has the field ids that AdParser.FieldId maps. Every getter returns null, so toString shows only
 * null values.
 */
public class RewardedVideo1Ad extends AdObject {
    @AdParser.FieldId(id = 1)
    private AdComponents.TextComponent title;
    @AdParser.FieldId(id = 3)
    private AdComponents.ButtonComponent button;
    @AdParser.FieldId(id = 8)
    private AdComponents.TextComponent desc;
    @AdParser.FieldId(id = 6)
    private AdComponents.VideoComponent video;
    @AdParser.FieldId(id = 22)
    private AdComponents.TimeCountComponent timeCount;
    @AdParser.FieldId(id = 17)
    private AdComponents.AvatarComponent adAvatar;

    protected RewardedVideo1Ad() {
        super(null);
    }

    public AdComponents.TextComponent getTitle() {
        return null;
    }

    public AdComponents.VideoComponent getVideo() {
        return null;
    }

    public AdComponents.ButtonComponent getButton() {
        return null;
    }

    public AdComponents.TimeCountComponent getTimeCount() {
        return null;
    }

    public AdComponents.AvatarComponent getAdAvatar() {
        return null;
    }

    public AdComponents.TextComponent getDesc() {
        return null;
    }

    @Override
    public String toString() {
        return "RewardedVideo1AdObject(title=" + this.getTitle() + ", button=" + this.getButton() + ", desc=" + this.getDesc() + ", video=" + this.getVideo() + ", timeCount=" + this.getTimeCount() + ", adAvatar=" + this.getAdAvatar() + ")";
    }
}
