/*
 * Loads a locale-specific key=value strings file into a shared static map that UI code reads
 * through getString. The file is picked from the default locale and falls back to the en_US file.
 * It is read from app assets or the class path, depending on a global flag. loadStrings must run
 * before any lookup, since the map starts empty.
 */
package com.brivovia.payment.ui;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.sdk.global.GlobalData;
import com.brivovia.payment.sdk.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

public class LanguageLoader {
	public static final String DEFAULT_STRINGS_FILE = "strings_en_US";
	public static final String STRINGS_FILE_PREFIX = "strings_";
	public static final String LANGUAGE_DIR = "com/brivovia/payment/sdk/language/";

	static LanguageLoader instance = null;

	/**
	 * Shared by all callers and never cleared, so a later load only adds or overwrites keys.
	 */
	public static HashMap<String, String> strings = new HashMap<String, String>();

	Context context = null;

	String country = "US";
	String language = "en";

	private LanguageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; contexts passed on later calls are ignored.
	 */
	public static synchronized LanguageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new LanguageLoader(context);
		}
		return instance;
	}

	/**
	 * Returns null for any key not loaded yet.
	 */
	public static String getString(String key) {
		if (strings.containsKey(key)) {
			return strings.get(key);
		}
		return null;
	}

	public void loadStrings() throws SDKError {

		if (context == null)
			throw new SDKError("Context is null!", 4101);		
		//加载相应语言的配置文件		
		language=Locale.getDefault().getLanguage();
		country=Locale.getDefault().getCountry();
		if(TextUtils.isEmpty(language)){
			language="en";
		}
		if(TextUtils.isEmpty(country)){
			country="US";
		}
		// For example, language "fr" and country "FR" give "strings_fr_FR".
		String languageFile =STRINGS_FILE_PREFIX+language+"_"+country;
		InputStream inputStream = null;
		
		if(GlobalData.useAssets){
			try{
				inputStream = context.getAssets().open(languageFile);
				// AssetManager.open throws when the file is missing rather than returning null, so
				// the catch below does the real fallback.
				if(inputStream==null){
					inputStream = context.getAssets().open(DEFAULT_STRINGS_FILE);
				}
			}catch(Exception e){
				try{
					inputStream = context.getAssets().open(DEFAULT_STRINGS_FILE);
				} catch (Exception e1) {
					e1.printStackTrace();
					Logger.error("ResourceLoader", "load language fail:"+e.getMessage());
				}           
			}
		}else{
			try
			{
				inputStream = context.getClassLoader().getResourceAsStream(
						LANGUAGE_DIR+languageFile);
				if(null == inputStream){
					inputStream = context.getClassLoader().getResourceAsStream(LANGUAGE_DIR+LanguageLoader.DEFAULT_STRINGS_FILE);
				}           
			} catch (Exception e) {
				inputStream = context.getClassLoader().getResourceAsStream(LANGUAGE_DIR+LanguageLoader.DEFAULT_STRINGS_FILE);
			}
		}
		if (inputStream == null)
			throw new SDKError("Loading language occur error!", 4106);
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream,
					"UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// A line with more than one '=' splits into more than two parts and is skipped.
				// Values write '=' as a backtick instead.
				String[] strs = line.split("\\=");
				if (strs.length == 2) {
					if (strings.containsKey(strs[0].trim())) {
						strings.remove(strs[0].trim());
					}
					// For example, "title = Pay`Now" stores "Pay=Now" under "title".
					String str=strs[1].trim().replace('`','=');
					strings.put(strs[0].trim(), str);
				}
			}
			if (reader != null)
				reader.close();
			if (inputStream != null)
				inputStream.close();
		} catch (IOException e) {
			throw new SDKError("Loading language occur error!",
					4106);
		}
	}
}
