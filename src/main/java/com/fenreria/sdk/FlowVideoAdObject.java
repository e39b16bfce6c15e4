/*
 * Holds the parts of a video ad, namely text components, tag, button, video, image and HTML
 * assets, each field tagged with a FieldId number and exposed through a getter. Nothing in this
 * class assigns the fields, so any values they hold come from outside this class; isValid decides
 * whether the ad can be used.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import com.fenreria.sdk.AdData.ButtonComponent;
import com.fenreria.sdk.AdData.DataAsset;
import com.fenreria.sdk.AdData.HtmlAsset;
import com.fenreria.sdk.AdData.ImageAssetBase;
import com.fenreria.sdk.AdData.TextComponent;
import com.fenreria.sdk.AdData.VideoComponent;
import com.fenreria.sdk.annotation.FieldId;

public class FlowVideoAdObject extends AdObject {
    @FieldId(
            id = 1
    )
    private TextComponent title;
    @FieldId(
            id = 2
    )
    private DataAsset tag;
    @FieldId(
            id = 3
    )
    private ButtonComponent button;
    @FieldId(
            id = 6
    )
    private VideoComponent video;
    @FieldId(
            id = 8
    )
    private TextComponent desc;
    @FieldId(
            id = 20
    )
    private TextComponent social;
    @FieldId(
            id = 21
    )
    private ImageAssetBase adchoices;
    @FieldId(
            id = 23
    )
    private HtmlAsset sponsor;

    protected FlowVideoAdObject() {
        super(null);
    }

    public TextComponent getTitle() {
        return title;
    }

    public DataAsset getTag() {
        return tag;
    }

    public ButtonComponent getButton() {
        return button;
    }

    public VideoComponent getVideo() {
        return video;
    }

    public TextComponent getDesc() {
        return desc;
    }

    public TextComponent getSocial() {
        return social;
    }

    public ImageAssetBase getAdChoices() {
        return adchoices;
    }

    public HtmlAsset getSponsor() {
        return sponsor;
    }

    @Override
    public boolean isValid() {
        // The video null check runs first, so getUrl is never called on null; an ad that has a
        // video with an empty URL fails before the inherited checks run.
        return video != null && !TextUtils.isEmpty(video.getUrl()) && super.isValid();
    }

    @Override
    public String toString() {
        // Built through the getters, so a part that is null prints as "null".
        return "FlowVideoAdObject(title=" + this.getTitle() + ", tag=" + this.getTag() + ", button=" + this.getButton() + ", video=" + this.getVideo() + ", desc=" + this.getDesc() + ", social=" + this.getSocial() + ", adchoices=" + this.getAdChoices() + ", sponsor=" + this.getSponsor() + ")";
    }
}
