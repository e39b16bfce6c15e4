/*
 * Holds the parts of a native ad with a set of images plus text, tag, button, adchoices image and
 * HTML sponsor; each field is tagged with a FieldId number and read through a getter. isValid
 * accepts the ad only when it has at least three images, each with a URL, and the inherited checks
 * also pass.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import com.fenreria.sdk.AdData.AssetImage;
import com.fenreria.sdk.AdData.AssetImages;
import com.fenreria.sdk.AdData.ButtonComponent;
import com.fenreria.sdk.AdData.DataAsset;
import com.fenreria.sdk.AdData.HtmlAsset;
import com.fenreria.sdk.AdData.ImageAssetBase;
import com.fenreria.sdk.AdData.TextComponent;
import com.fenreria.sdk.annotation.FieldId;

public class NativeImageSThreeAdObject extends AdObject {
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
            id = 4
    )
    private AssetImages images;
    @FieldId(
            id = 8
    )
    private TextComponent desc;
    @FieldId(
            id = 21
    )
    private ImageAssetBase adchoices;
    @FieldId(
            id = 23
    )
    private HtmlAsset sponsor;

    protected NativeImageSThreeAdObject() {
        super(null);
    }

    @Override
    public boolean isValid() {
        // A missing image set or array, or fewer than three images, makes the ad invalid: two
        // images give false, while four images that all have URLs go on to the checks below.
        if (this.images != null && this.images.getImages() != null && this.images.getImages().length >= 3) {
            AssetImage[] imageArray = this.images.getImages();
            int count = imageArray.length;

            for(int index = 0; index < count; ++index) {
                AssetImage img = imageArray[index];
                // One image with an empty or null URL rejects the whole ad before the inherited
                // checks run.
                if (TextUtils.isEmpty(img.getUrl())) {
                    return false;
                }
            }

            return super.isValid();
        } else {
            return false;
        }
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

    public AssetImages getImages() {
        return this.images;
    }

    public TextComponent getDesc() {
        return desc;
    }

    public ImageAssetBase getAdChoices() {
        return adchoices;
    }

    public HtmlAsset getSponsor() {
        return sponsor;
    }

    @Override
    public String toString() {
        return "FlowImgSThreeAdObject(title=" + this.getTitle() + ", tag=" + this.getTag() + ", button=" + this.getButton() + ", images=" + this.getImages() + ", desc=" + this.getDesc() + ", adchoices=" + this.getAdChoices() + ", sponsor=" + this.getSponsor() + ")";
    }
}
