/*
 * Shows a country picker dialog and, on confirmation, saves the chosen code and starts SDK
 * initialization. The choice goes to "Init" preferences and global state, then initialization runs
 * on a worker thread and reports through the registered "INITSDK" callback. The activity's handler
 * is sent message 1000 right away, without waiting for the worker to finish.
 */
package com.brivovia.payment.ui.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Message;

import com.brivovia.payment.callback.Callback;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKActivity;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.sdk.global.GlobalData;
import com.brivovia.payment.sdk.init.SDKInitializer;
import com.brivovia.payment.sdk.log.Logger;
import com.brivovia.payment.sdk.model.CountryUtil;
import com.brivovia.payment.sdk.widget.DialogUtil;
import com.brivovia.payment.ui.LanguageLoader;
import com.brivovia.payment.util.ThreadUtil;

public class CountrySelectPage {
	private static final String TAG = "PageCountrySelectingDialog"; 
	private Dialog dialog = null;


	public static CountrySelectPage create() {
		return new CountrySelectPage();
	}

	public void show (final SDKActivity activity, int panelHeight){

		// The dialog is built once and reused until a confirmation clears it.
		if(dialog == null){
			dialog = DialogUtil.createCountryDialog(activity,panelHeight, 
			LanguageLoader.getString("selectCountryDialogTitle"), 
			LanguageLoader.getString("selectCountryDialogTips"), 
			LanguageLoader.getString("selectCountryDialogOkTxt"), 
			new Callback(){
				@Override
				public void onEvent(Object... value) {

					// value[0] is the chosen country code; persisting it with the flag lets a
					// later launch skip the picker.
					SharedPreferences pfs = activity.getSharedPreferences("Init", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = pfs.edit();
					editor.putBoolean("hadSetCountryCode", true); 
					editor.putString("countryCode",String.valueOf(value[0])); 
					editor.commit();

					GlobalData.initOptions.put("show_country_choice", false);
					GlobalData.country = CountryUtil.fromCode(String.valueOf(value[0]));

					dialog.dismiss();

					// SDKInitializer.init runs off the UI thread. initialized is set true only
					// after init returns without SDKError, after the success callback (type 100)
					// has fired.
					ThreadUtil.execute(new Runnable() {
						@Override
						public void run() {
							Logger.debug(TAG, "Init SDK");
							SDKCallbackListener callback=null;
							if(GlobalData.callbacks.containsKey("INITSDK")){
								callback = GlobalData.callbacks.get("INITSDK");
							}
							try {
								SDKInitializer.init();
								if(null != callback) {
									Response response = new Response();
									response.setType(100);
									callback.onSuccessful(1, response);
									Logger.info(TAG, "Init Success");
								}
								GlobalData.initialized = true;
							} catch (SDKError error) {

								GlobalData.initialized = false;
								Logger.error(TAG, error.getMessage());
								if(null != callback)
									callback.onErrorResponse(error);
							}
						}
					});	
					 
					Message msg = new Message();
					msg.what = 1000;
					msg.arg1 = 0;
					activity.handler.sendMessage(msg);

					// Cleared so the next show call builds a fresh dialog.
					dialog = null;

				}}); 
			
		}
		if(!dialog.isShowing()) 
			dialog.show();
	}


}
