/*
 * Reads a comma-separated file of integer codes and names into a shared static SparseArray, so
 * getCodeName can resolve a code to its text. The file comes from app assets or the class path,
 * depending on a global flag. A context is resolved once through the singleton, and loadMccCodes
 * must run before lookups return anything.
 */
package com.brivovia.payment.ui;

import android.content.Context;
import android.util.SparseArray;

import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.sdk.global.GlobalData;
import com.brivovia.payment.sdk.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MccCodeLoader {
	public static final String MCC_RESOURCE_DIR = "com/brivovia/payment/sdk/resource/";
	static MccCodeLoader instance = null;
	public static SparseArray<String> mccCodes = new SparseArray<String>();
	
	Context context = null;
	/**
	 * A null context falls back to the global application context, which may itself still be null;
	 * loadMccCodes then throws 4101.
	 */
	private MccCodeLoader(Context context) {
		if(null == context){
			this.context=GlobalData.appContext;
		}else{
			this.context= context  ;
		}
	}

	public static synchronized MccCodeLoader getInstance(Context context) {
		if(null == context){
			context=GlobalData.appContext;
		}
		if (instance == null) {
			instance = new MccCodeLoader(context);
		}
		return instance;
	}

	/**
	 * SparseArray.get returns null for a code that was never loaded.
	 */
	public static String getCodeName(int mccCode) {
		if (mccCodes == null){
			return null;
		}
		return mccCodes.get(mccCode);
	}

	public void loadMccCodes() throws SDKError {

		if (context == null)
			throw new SDKError("Context is null!", 4101);
		//加载相应编码的配置文件
		InputStream inputStream = null;
		if(GlobalData.useAssets){ 
			try{
				// An asset error is only logged here; the stream stays null and the check below
				// throws 4105.
				inputStream = context.getAssets().open("MCCCode");
			}catch(Exception e){
				e.printStackTrace();
				Logger.error("ResourceLoader", "load language fail:"+e.getMessage());
			}
		}else{
			try
			{
				inputStream = context.getClassLoader().getResourceAsStream(
						MCC_RESOURCE_DIR+"MCCCode");
			} catch (Exception e) {
				throw new SDKError("MCC code file load failure!",4105);
			}
		}
		if (inputStream == null)
			throw new SDKError("MCC code file load failure!",4105);
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream,
					"UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line is "number,name", for example "123,Name" maps 123 to "Name". Lines
				// without exactly two fields are skipped. A non-numeric first field throws
				// NumberFormatException, which the IOException handler does not catch.
				String[] strs = line.split("\\,");
				if (strs.length == 2)
					mccCodes.put(Integer.valueOf(strs[0]),
							strs[1]);
			}
			if (reader != null)
				reader.close();
			if (inputStream != null)
				inputStream.close();
		} catch (IOException e) {
			throw new SDKError("Loading MCC code occur error!",4105);
		}
	}
}
