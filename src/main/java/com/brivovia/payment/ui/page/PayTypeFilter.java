/*
 * Narrows the configured pay types to those usable for one product on this device. Each type
 * passes through several checks: denominations and amount range apply only to product type 1.
 * Google pay is dropped for type 2 or when unsupported, and SMS is dropped without a ready SIM.
 */
package com.brivovia.payment.ui.page;

import android.content.Context;

import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.global.GlobalData;
import com.brivovia.payment.sdk.log.Logger;
import com.brivovia.payment.sdk.model.pay.type.PayType;
import com.brivovia.payment.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class PayTypeFilter {
	
	public static final int SMS_PAY_TYPE = 1;
	public static final int GOOGLE_PAY_TYPE = 2;
	
	public static final int PAY_TYPE_THREE = 3;
	public static final int PAY_TYPE_FOUR = 4;
	
	private static final String TAG = "PayTypeFilter";
	
	/**
	 * Denominations are matched by Double.equals, so "4.99" matches a price of "4.990", and a
	 * denomination of 0 accepts any price.
	 */
	public static List<PayType> filterPayTypes(Context  context,Product product,boolean isGoogleSupport){

		List<PayType> supportPayTypes = new ArrayList<PayType>();
		boolean isSuccess = false;
		List<PayType> payTypes = GlobalData.config.getPayInfo().getPayTypes();
		for(int i=0 ; i<payTypes.size() ; i++){
			isSuccess = true;
			
			// 判断 denominations 是否是 product 的值
			if(product.getType() ==1){
				
				ArrayList<String> denominations = payTypes.get(i).getDenominations();
				boolean isExist = false;
				for(int j=0;j<denominations.size();j++){
					if(Double.valueOf(denominations.get(j)) == 0.0){
						isExist = true;
						break;
					}
					if(Double.valueOf(denominations.get(j)).equals(Double.valueOf(product.getPrice()))){
						isExist = true;
						break;
					}
				}
				// For example, price "4.99" against ["1.99","4.99"] passes, while against ["1.99"]
				// it fails.
				isSuccess = isExist;
			}
			
			//过滤不符合金额范围的支付方式,注意此处对物品类型的判定
			try{
				if(product.getType ()==1) {
					String min = payTypes.get(i).getMinAmount();
					String max = payTypes.get(i).getMaxAmount();
					
					if(Double.valueOf( product.getPrice()).compareTo(Double.valueOf (max))>0
						||Double.valueOf( product.getPrice()).compareTo(Double.valueOf (min))<0){
						isSuccess = false;
					}		
				}
			}catch(Exception e){
				Logger.error(TAG, "Unable to compare value region");
			}
			
			// Google payment is not offered for product type 2
			if(product.getType() == 2 &&
				payTypes.get(i).getPayTypeId() == GOOGLE_PAY_TYPE){
				isSuccess = false;
			}
						
			// SMS payment needs a usable SIM card
			if(!DeviceUtil.isSimReady(context )&& 
				payTypes.get(i).getPayTypeId() == SMS_PAY_TYPE){
				Logger.error(TAG, "SMS Is Not Support");
				isSuccess = false;
			}
			
			if(!isGoogleSupport && 
				payTypes.get(i).getPayTypeId() == GOOGLE_PAY_TYPE){
				Logger.error(TAG, "Google Is Not Support");
				isSuccess = false;
			}
			
			if(isSuccess == true){
				
				PayType payType = payTypes.get(i);
				// Only the first configured type is marked selected, and only when it passes. If
				// it is filtered out, no returned type is selected. setSelected changes the shared
				// config object itself.
				if(i == 0){
					payType.setSelected(true);
				}
				supportPayTypes.add(payType);
			}
	
		}
		
		return supportPayTypes;
	}

}
