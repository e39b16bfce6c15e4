/*
 * Parses items from the inventory file into AdItem objects and checks their typed ad object,
 * trackers and link defaults. It also checks that they survive a Gson round trip through
 * AdResponseAdapter and a Parcel round trip, and that an unknown style or broken JSON gives a null
 * ad object rather than an error.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdModelsTest {
    private final ResponseParser parser = new ResponseParser(AdItem.class, "data");

    /**
     * Reads the inventory file relative to the working directory, picks the entry under the given
     * wid and wraps it as {"data": ...} to match the parser's key.
     */
    private static String inventoryItem(String wid) throws Exception {
        String inventory = new String(Files.readAllBytes(Paths.get("stubs/adserver/inventory.json")), "UTF-8");
        return "{\"data\":" + com.google.gson.JsonParser.parseString(inventory).getAsJsonObject().get(wid) + "}";
    }

    @Test
    public void rewardedVideoItemParsesIntoItsTypedAdObject() throws Exception {
        AdItem item = (AdItem) parser.parse(inventoryItem("1001"));
        assertTrue(item instanceof AdInfoParcel);
        assertTrue(item.isValid());
        assertEquals("ssp", item.getType());
        assertEquals("s-1001", item.getSid());
        RewardedVideo2AdObject ad = (RewardedVideo2AdObject) item.getAdObject();
        // URLs keep their {base} placeholder as stored, because parsing doesn't fill it in.
        assertEquals("{base}/video/1001.mp4", ad.getVideo().getUrl());
        assertTrue(ad.getTitle() != null && ad.getTimeCount() != null && ad.getAdAvatar() != null);
        assertEquals(1, ad.getLink().getOpenType());
        assertEquals("{base}/track/impression?entry=XB_ENTRY_ID", item.getClickTemplate().getTemplate());
        // The impression URL and the click template are the same string, as are the first tracker
        // URL and the first creative track URL.
        assertEquals(item.getImpression().getUrl(), item.getClickTemplate().getTemplate());
        assertEquals("{base}/track/start?entry=XB_ENTRY_ID", item.getTrackers()[0].getUrls()[0]);
        assertEquals(item.getTrackers()[0].getUrls()[0], item.getCreatives()[0].getTrackUrls()[0]);
    }

    @Test
    public void imageItemParsesAndLinkKeepsItsDefaults() throws Exception {
        AdItem item = (AdItem) parser.parse(inventoryItem("2001"));
        FlowImageAdObject ad = (FlowImageAdObject) item.getAdObject();
        assertEquals("{base}/image/banner.png", ad.getImages().getImages()[0].getUrl());
        assertTrue(ad.isValid());
        assertEquals("market://details?id=sky.run", ad.getLink().getMarketUrl());
        assertTrue(new Gson().toJson(ad.getLink()).contains("\"analytic\":true"));
    }

    @Test
    public void itemSurvivesJsonAndParcelRoundTrips() throws Exception {
        AdItem item = (AdItem) parser.parse(inventoryItem("1001"));
        Gson gson = new GsonBuilder().registerTypeAdapter(AdItem.class, new AdResponseAdapter()).create();
        String json = gson.toJson(item, AdItem.class);
        AdItem again = gson.fromJson(json, AdItem.class);
        // Serializing, reading back and serializing again must give identical JSON.
        assertEquals(json, gson.toJson(again, AdItem.class));

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        AdItem unparceled = AdInfoParcel.CREATOR.createFromParcel(parcel);
        // The parceled copy is compared through the same JSON form, and it must be ready
        // afterwards.
        assertEquals(json, gson.toJson(unparceled, AdItem.class));
        assertTrue(unparceled.isReady());

        // an item written with no native ad by a Gson that keeps nulls holds a JSON null under its key
        item.setNativeAd(null);
        Gson keepsNulls = new GsonBuilder().serializeNulls().registerTypeAdapter(AdItem.class, new AdResponseAdapter()).create();
        assertNull(keepsNulls.fromJson(keepsNulls.toJson(item, AdItem.class), AdItem.class).getAdObject());
    }

    @Test
    public void unknownStyleAndMalformedJsonGiveNull() throws Exception {
        // Only style_id changes, from 10 to 99, so the style alone decides whether an ad object is
        // built.
        AdItem item = (AdItem) parser.parse(inventoryItem("1001").replace("\"style_id\":\"10\"", "\"style_id\":\"99\""));
        assertNull(item.getAdObject());
        // Truncated JSON returns null instead of throwing.
        assertNull(AdObject.parseAdObject("{\"assets\":[{\"id\":", "10"));
        assertNull(AdObject.parseAdObject("{}", "99"));
    }
}
