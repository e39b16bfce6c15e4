/*
 * Converts ad response JSON to and from AdItem objects for Gson. deserialize() picks the AdItem
 * class registered for the object's "type" value and parses it with snake_case field names. Unless
 * an "sdk" item has "default_ad" off, it then parses the "admnative" sibling through
 * parseAdResponse(). The AdObject class for that call comes from the item's style id or an
 * override. parseAdResponse() fills each FieldId-annotated field with the asset whose id matches.
 * serializeAd() writes the item back with its native ad under "admnative".
 */
package com.fenreria.sdk;

import com.fenreria.sdk.annotation.FieldId;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AdResponseAdapter implements JsonSerializer, JsonDeserializer {
	/**
	 * Maps the JSON "type" value to the AdItem class to build; a type with no entry makes
	 * deserialize() return null.
	 */
	private Map typeMap = new HashMap();
	
	/**
	 * Resolves the ad class from the style id and returns null for a missing or JSON null element or
	 * an unknown style. Each asset of the raw "assets" array is keyed by its "id".
	 */
	public static AdObject parseAdResponse(Gson gson, JsonElement json, String styleId) {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		Class adClass = AdType.getAdClass(styleId);
		if (adClass == null) {
			return null;
		}
		AdObject adObject = (AdObject) gson.fromJson(json, adClass);
		// Asset objects from the raw JSON, keyed by their integer "id"; a repeated id keeps the
		// later asset, since put() overwrites.
		Map idToElement = new HashMap();
		if (adObject.getAssets() != null) {
			AdData[] datas = adObject.getAssets();
			// The raw array is read only when the parsed asset array is non-empty. Otherwise the
			// map stays empty and each annotated field below is set to null, since Gson returns
			// null for a null element.
			if (datas.length > 0) {
				for (JsonElement element : json.getAsJsonObject().getAsJsonArray("assets")) {
					JsonObject asset = element.getAsJsonObject();
					idToElement.put(asset.get("id").getAsInt(), asset);
				}
			}
		}
		
		// getDeclaredFields() covers only fields declared on adClass itself, so annotated
		// superclass fields are not filled; each asset is converted to the field's own declared
		// type.
		for (Field declaredField : adClass.getDeclaredFields()) {
			FieldId fieldId = declaredField.getAnnotation(FieldId.class);
			if (fieldId != null) {
				JsonObject el = (JsonObject) idToElement.get(fieldId.id());
				Object value = gson.fromJson(el, declaredField.getType());
				
				try {
					declaredField.setAccessible(true);
					declaredField.set(adObject, value);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		
		return adObject;
	}
	
	public AdResponseAdapter() {
		registerType("ssp", AdInfoParcel.class);
	}
	
	@Override
	public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		return serializeAd((AdItem) src, typeOfSrc, context);
	}
	
	@Override
	public AdItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)  {
		String tempAdStyleId = null;
		if (json == null) {
			return null;
		}
		JsonObject jsonObj = json.getAsJsonObject();
		String keyType = jsonObj.get("type").getAsString();
		
		// A fresh Gson with no adapters registered, so clazz is parsed by plain reflection without
		// re-entering this method; snake_case naming maps a field styleId to the key "style_id".
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
		                             .create();
		Class clazz = (Class) typeMap.get(keyType);
		if (clazz != null) {
			AdItem data = (AdItem) gson.fromJson(jsonObj, clazz);
			// An "sdk" item (parsed only after registerType("sdk", ...)) keeps its native ad only
			// when "default_ad" is true. Example: "default_ad":false returns the item untouched,
			// while "default_ad":true with "default_ad_styleid":"7" parses "admnative" as style 7.
			if ("sdk".equals(keyType)) {
				JsonElement jsonSiblingKeyValue = jsonObj.get("default_ad");
				JsonElement tempadstyleIdValue = jsonObj.get("default_ad_styleid");
				boolean bSaveDefault = false;
				bSaveDefault = jsonSiblingKeyValue != null ? jsonSiblingKeyValue.getAsBoolean() : false;
				tempAdStyleId = tempadstyleIdValue != null ? tempadstyleIdValue.getAsString() : null;
				if (!bSaveDefault) {
					return data;
				}
			}
			
			// For other types tempAdStyleId stays null, so the item's own style id picks the
			// class; a missing "admnative" or unknown style leaves a null native ad.
			String saveAdStyleId = tempAdStyleId == null ? data.getStyleId() : tempAdStyleId;
			JsonElement ad = jsonObj.get("admnative");
			AdObject nativeAd = parseAdResponse(gson, ad, saveAdStyleId);
			data.setNativeAd(nativeAd);
			return data;
		}
		return null;
	}
	
	public JsonElement serializeAd(AdItem ad, Type typeOfSrc, JsonSerializationContext context) {
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
		                             .create();
		JsonObject jsonObject = gson.toJsonTree(ad).getAsJsonObject();
		AdObject nativeAdInfo = ad.getNativeAd();
		// toJsonTree(null) yields a JSON null, so an item without a native ad is written with
		// "admnative": null.
		jsonObject.add("admnative", gson.toJsonTree(nativeAdInfo));
		return jsonObject;
	}
	
	public void registerType(String type, Class clazz) {
		typeMap.put(type, clazz);
	}
}
