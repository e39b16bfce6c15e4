package com.fenreria.sdk;

import android.text.TextUtils;

import binding.FieldId;

/**
 * Image-feed ad: valid only when at least one image exists and every image has a non-empty URL.
 */
public class FlowImageAdObject extends AdObject {

    @FieldId(id = 1)
    private AdComponents.TextComponent title;

    @FieldId(id = 2)
    private AdComponents.TagComponent tag;

    @FieldId(id = 3)
    private AdComponents.ButtonComponent button;

    @FieldId(id = 4)
    private AdComponents.ImagesComponent images;
    @FieldId(id = 8)
    private AdComponents.TextComponent description;

    @FieldId(id = 20)
    private AdComponents.TextComponent social;

    @FieldId(id = 21)
    private AdComponents.AdChoicesComponent adChoices;

    @FieldId(id = 23)
    private AdComponents.SponsorComponent sponsor;

    @Override
    public boolean isValid() {
        // A null list or an empty one both make the ad invalid.
        if(images == null || images.getItems() == null || images.getItems().length < 1) {
            return false;
        } else {
            AdComponents.ImageComponent[] imageComponentList = images.getItems();
            AdComponents.ImageComponent[] arrayOfImgCp = imageComponentList;
            int length = imageComponentList.length;

            for(int index = 0; index < length; ++index) {
                AdComponents.ImageComponent imageComponent = arrayOfImgCp[index];
                if(TextUtils.isEmpty(imageComponent.getUrl())) {
                    return false;
                }
            }

            return super.isValid();
        }
    }

    /**
     * These getters return null even when the field is set; only getImages() exposes its field.
     */
    public AdComponents.AdChoicesComponent getAdChoices() {
        return null;
    }

    public AdComponents.ButtonComponent getButton() {
        return null;
    }

    public AdComponents.TextComponent getDescription() {
        return null;
    }

    public AdComponents.ImagesComponent getImages() {
        return this.images;
    }

    public AdComponents.TextComponent getSocial() {
        return null;
    }

    public AdComponents.SponsorComponent getSponsor() {
        return null;
    }

    public AdComponents.TagComponent getTag() {
        return null;
    }

    public AdComponents.TextComponent getTitle() {
        return null;
    }

    /**
     * Because of those getters, every part but images prints as "null".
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
    protected FlowImageAdObject(){
        // Passes null to the parent; fields are filled through their @FieldId ids.
        super(null);
    }

}
