package com.fenreria.sdk;

/**
 * 激励视频ad3。
 */
public class RewardedVideo3AdObject extends AdObject {

    @AdFieldBinding.FieldId(id = 17)
    private AdComponents.AvatarComponent adAvatar;

    @AdFieldBinding.FieldId(id = 1)
    private AdComponents.TextComponent title;

    @AdFieldBinding.FieldId(id = 3)
    private AdComponents.ButtonComponent button; // 行动按钮

    @AdFieldBinding.FieldId(id = 8)
    private AdComponents.TextComponent desc;

    @AdFieldBinding.FieldId(id = 6)
    private AdComponents.VideoComponent video; // 视频

    @AdFieldBinding.FieldId(id = 22)
    private AdComponents.TimeCountComponent timeCount; // 倒计时

    /**
     * The base class is given null, so it starts with no backing data.
     */
    protected RewardedVideo3AdObject() {
        super(null);
    }

    /**
     * Every getter here returns null and never reads the bound fields, so toString always prints
     * null for each part.
     */
    public AdComponents.AvatarComponent getAdAvatar() {
        return null;
    }

    public AdComponents.ButtonComponent getButton() {
        return null;
    }

    public AdComponents.TextComponent getDesc() {
        return null;
    }

    public AdComponents.TextComponent getTitle() {
        return null;
    }

    public AdComponents.VideoComponent getVideo() {
        return null;
    }

    public AdComponents.TimeCountComponent getTimeCount() {
        return null;
    }

    @Override
    public String toString() {
        return "RewardedVideo3AdObject("
                + "title="
                + getTitle()
                + ", "
                + "button="
                + getButton()
                + ", "
                + "desc="
                + getDesc()
                + ", "
                + "video="
                + getVideo()
                + ", "
                + "timeCount="
                + getTimeCount()
                + ", "
                + "adAvatar="
                + getAdAvatar()
                + ")";
    }
}
