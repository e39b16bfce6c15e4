/*
 * Holds the assets of one image-based ad, each field tagged with a FieldId number, and decides
 * whether the ad can be shown. isValid demands at least one image and a non-empty URL on every
 * image before deferring to the parent's own check. The getters and toString expose the fields as
 * stored.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import com.fenreria.sdk.annotation.FieldId;

public class FlowImageAdObject extends AdObject {

    @FieldId(id = 1)
    private AdData.TextComponent title;

    @FieldId(id = 2)
    private AdData.DataAsset tag;

    @FieldId(id = 3)
    private AdData.ButtonComponent button;

    @FieldId(id = 4)
    private AdData.AssetImages images;
    @FieldId(id = 8)
    private AdData.TextComponent description;

    @FieldId(id = 20)
    private AdData.TextComponent social;

    @FieldId(id = 21)
    private AdData.ImageAssetBase adChoices;

    @FieldId(id = 23)
    private AdData.HtmlAsset sponsor;

    @Override
    public boolean isValid() {
        // A null holder, a null array or an empty one fails at once, so super.isValid() is reached
        // only with images present.
        if(images == null || images.getImages() == null || images.getImages().length < 1) {
            return false;
        } else {
            AdData.AssetImage[] imageComponentList = images.getImages();
            AdData.AssetImage[] arrayOfImgCp = imageComponentList;
            int length = imageComponentList.length;

            // One blank URL rejects the whole ad; for example, two images with the second URL
            // empty returns false.
            for(int index = 0; index < length; ++index) {
                AdData.AssetImage imageComponent = arrayOfImgCp[index];
                if(TextUtils.isEmpty(imageComponent.getUrl())) {
                    return false;
                }
            }

            return super.isValid();
        }
    }

    public AdData.ImageAssetBase getAdChoices() {
        return adChoices;
    }

    public AdData.ButtonComponent getButton() {
        return button;
    }

    public AdData.TextComponent getDescription() {
        return description;
    }

    public AdData.AssetImages getImages() {
        return this.images;
    }

    public AdData.TextComponent getSocial() {
        return social;
    }

    public AdData.HtmlAsset getSponsor() {
        return sponsor;
    }

    public AdData.DataAsset getTag() {
        return tag;
    }

    public AdData.TextComponent getTitle() {
        return title;
    }

    /**
     * String.valueOf turns each missing asset into the text null instead of throwing.
     */
    public String toString() {
        String title = String.valueOf(this.getTitle());
        String tag = String.valueOf(this.getTag());
        String buttonCp = String.valueOf(this.getButton());
        String imgCp = String.valueOf((Object)this.getImages());
        String desc = String.valueOf(this.getDescription());
        String social = String.valueOf(this.getSocial());
        String adChoices = String.valueOf(this.getAdChoices());
        String sponsor = String.valueOf(this.getSponsor());
        return "FlowImgBAdObject(title=" + title + ", tag=" + tag + ", button=" + buttonCp + ", images=" + imgCp + ", desc=" + desc + ", social=" + social + ", adchoices=" + adChoices + ", sponsor=" + sponsor + ")";
    }
    /**
     * Passes null to the AdObject constructor; the asset fields start null and this class has no
     * setters for them.
     */
    protected FlowImageAdObject(){
        super(null);
    }

}
