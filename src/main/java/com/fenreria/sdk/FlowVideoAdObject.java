package com.fenreria.sdk;

import com.fenreria.sdk.AdAssets.ButtonComponent;
import com.fenreria.sdk.AdAssets.DataAsset;
import com.fenreria.sdk.AdAssets.HtmlAsset;
import com.fenreria.sdk.AdAssets.ImageAssetBase;
import com.fenreria.sdk.AdAssets.TextComponent;
import com.fenreria.sdk.AdAssets.VideoComponent;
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
        return null;
    }

    public DataAsset getTag() {
        return null;
    }

    public ButtonComponent getButton() {
        return null;
    }

    public VideoComponent getVideo() {
        return null;
    }

    public TextComponent getDesc() {
        return null;
    }

    public TextComponent getSocial() {
        return null;
    }

    public ImageAssetBase getAdChoices() {
        return null;
    }

    public HtmlAsset getSponsor() {
        return null;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String toString() {
        return "FlowVideoAdObject(title=" + this.getTitle() + ", tag=" + this.getTag() + ", button=" + this.getButton() + ", video=" + this.getVideo() + ", desc=" + this.getDesc() + ", social=" + this.getSocial() + ", adchoices=" + this.getAdChoices() + ", sponsor=" + this.getSponsor() + ")";
    }
}
