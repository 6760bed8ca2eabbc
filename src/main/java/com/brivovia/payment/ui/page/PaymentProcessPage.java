/*
 * Builds the page shown while a payment is pending: a progress area with tips and a row of
 * "enquiry" and "back to game" buttons. Enquiry moves the trade id from the pending orders into
 * the shared query list under a lock, then starts background polling. The page registers itself as
 * the global query page until it closes. onEvent hands a result to handleResult only when it
 * belongs to this page's trade id and this page is current. Orientation changes resize the
 * progress area and flip the button row.
 */
package com.brivovia.payment.ui.page;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovia.payment.callback.Callback;
import com.brivovia.payment.sdk.SDKActivity;
import com.brivovia.payment.sdk.global.GlobalData;
import com.brivovia.payment.sdk.log.Logger;
import com.brivovia.payment.sdk.query.OrderQueryService;
import com.brivovia.payment.ui.LanguageLoader;
import com.brivovia.payment.ui.style.Colors;
import com.brivovia.payment.ui.style.DrawableFactory;
import com.brivovia.payment.util.DeviceUtil;
import com.brivovia.payment.util.ThreadUtil;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * Extras must hold "trade_id"; "order_time" and "ext_info" are copied into the query record.
 */
public class PaymentProcessPage extends BasePage implements Callback {

	private final String TAG = "PaymentProcessPage";
	LinearLayout.LayoutParams progressParams;
	LinearLayout.LayoutParams buttonRowParams;
	private LinearLayout buttonRow;
	/**
	 * Kept so onOrientationChanged can rebuild the progress area height without measuring again.
	 */
	private int progressHeight = 0;
	Dialog dialog = null;
	
	public PaymentProcessPage(){
		this.pageName = TAG;
		// Compared against SDKActivity.currentPageId to decide whether incoming results belong to
		// this page.
		this.pageId = 10001;
	}

	private LinearLayout createButtonRow( Context context) {
		buttonRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

		buttonRowParams.setMargins(DeviceUtil.dipToPx(30, this.resourceContext),
			DeviceUtil.dipToPx(20,  this.resourceContext),
			DeviceUtil.dipToPx(30, this.resourceContext), 0);

		buttonRow = new LinearLayout(context);
		buttonRow.setLayoutParams(buttonRowParams);
		// Landscape puts the buttons side by side; portrait stacks them.
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		}else{
				buttonRow.setOrientation(LinearLayout.VERTICAL);
		}
		buttonRow.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams enquiryParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, DeviceUtil.dipToPx(60, this.resourceContext));

		enquiryParams.setMargins(DeviceUtil.dipToPx(4, this.resourceContext),
			DeviceUtil.dipToPx(4, this.resourceContext),
			DeviceUtil.dipToPx(4, this.resourceContext),
			DeviceUtil.dipToPx(4, this.resourceContext));
		// With weight 1 on both buttons, a horizontal row splits its width equally between them.
		enquiryParams.weight = 1;

		Button enquiryBtn = new Button(context);
		enquiryBtn.setLayoutParams(enquiryParams);
		enquiryBtn.setText(LanguageLoader.getString("enquiryBtnTxt"));
		enquiryBtn.setBackgroundDrawable(DrawableFactory.selector(
			DrawableFactory.roundRect(-8799206,
				DeviceUtil.dipToPx(33, resourceContext) /* px */),
			DrawableFactory.roundRect(-9853929, DeviceUtil.dipToPx(33, resourceContext) /* px */)

			));

		enquiryBtn.setTextColor(0xFFFFFFFF);
			enquiryBtn.setTextSize(18.5f);
		
		// Measuring with spec 0 (UNSPECIFIED) gives the natural height. The button is then at
		// least 60dp, e.g. text needing 75dp keeps 75dp, and anything smaller becomes 60dp.
		enquiryBtn.measure(0, 0);
		int enquiryHeight =  enquiryBtn.getMeasuredHeight();
		int minEnquiryHeight = DeviceUtil.dipToPx(60, this.resourceContext);
		if(enquiryHeight <= minEnquiryHeight) {
			enquiryParams.height = minEnquiryHeight;
		}else {
			enquiryParams.height= enquiryHeight;
		}
		enquiryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThreadUtil.execute(new Runnable() {
					@Override
					public void run() {
						// One click at a time, so a quick second tap neither queues the order twice nor
						// removes another pending order by a stale index.
						synchronized (GlobalData.queryOrders) {
							// Empty means the trade id is not yet queued.
							String tradeId = "";
						
							// Removing only the first match and breaking right away keeps the loop
							// index valid after the removal.
							for (int i = 0; i < GlobalData.pendingOrders.size(); i++) {
								Set<String> keys = GlobalData.pendingOrders.get(i).keySet();
								String orderId = keys.iterator().next();
								if(orderId.equalsIgnoreCase( getExtras().getString(
									"trade_id"))){
									GlobalData.pendingOrders.remove(i);
									break;
								}
							}
						
							for (int i = 0; i < GlobalData.queryOrders.size(); i++) {
								Set<String> keys = GlobalData.queryOrders.get(i).keySet();
								String orderId = keys.iterator().next();
								if (orderId.equalsIgnoreCase( getExtras().getString("trade_id"))) {
									tradeId = orderId;
									break;
								}
							}
							// Queues the order only when it is absent, so repeated taps add no
							// duplicate query.
							if ("".equalsIgnoreCase(tradeId)) {
								saveOrderForQuery();
							}
						}
					}
				});
				
				// The toast shows at once on the UI thread, before the background work has
				// finished.
				Toast.makeText(activity,LanguageLoader.getString("orderQueryingToast"), Toast.LENGTH_SHORT).show();
			}
		});
		
		buttonRow.addView(enquiryBtn);

		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, DeviceUtil.dipToPx(60, this.resourceContext));
		closeParams.weight = 1;
		closeParams.setMargins(DeviceUtil.dipToPx(4, this.resourceContext),
			DeviceUtil.dipToPx(4, this.resourceContext),
			DeviceUtil.dipToPx(4, this.resourceContext),
			DeviceUtil.dipToPx(4, this.resourceContext));

		Button closeBtn = new Button(context);
		closeBtn.setText(LanguageLoader.getString("backToGameBtnTxt"));
		closeBtn.setBackgroundDrawable(DrawableFactory.selector(
			DrawableFactory.roundRect(Colors.BACK_BUTTON_COLOR,
				DeviceUtil.dipToPx(33, resourceContext) /* px */),
			DrawableFactory.roundRect(-1338617, DeviceUtil.dipToPx(33, resourceContext) /* px */)

			));

		closeBtn.setTextColor(0xFFFFFFFF);
			closeBtn.setTextSize(18.5f);
		
		closeBtn.setLayoutParams(closeParams);
		closeBtn.measure(0, 0);
		int closeHeight =  closeBtn.getMeasuredHeight();
		int minCloseHeight = DeviceUtil.dipToPx(60, this.resourceContext);
		if(closeHeight <= minCloseHeight) {
			closeParams.height = minCloseHeight;
		}else {
			closeParams.height= closeHeight;
		}
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes false, whereas back and cancel pass true.
				close(false);
			}
		});
		buttonRow.addView(closeBtn);

		// Measured after both buttons are added so the row height fits a stacked or side-by-side
		// layout.
		buttonRow.measure(0, 0);
		buttonRowParams.height = buttonRow.getMeasuredHeight();		
		buttonRow.setLayoutParams(buttonRowParams);
		
		return buttonRow;
	}

	private LinearLayout createProgressView(Context context) {
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER);
		column.setBackgroundDrawable(DrawableFactory.background());
		
		int progressAndFontHeight=0;
		int orientation = activity.getResources().getConfiguration().orientation;
		 
		// 180dp in landscape or 240dp in portrait is added to the progress view's own height.
		if( orientation == Configuration.ORIENTATION_LANDSCAPE){
			progressAndFontHeight =DeviceUtil.dipToPx(180, this.resourceContext);
		}else{
				progressAndFontHeight =DeviceUtil.dipToPx(240, this.resourceContext);
		}

		View progressView = ProgressViewFactory.create(context);
		progressView.measure(0, 0);
		progressHeight = progressView.getMeasuredHeight();
		
		progressParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			progressAndFontHeight+progressHeight);
		
		LinearLayout progressRoot = new LinearLayout(context);
		progressRoot.setOrientation(LinearLayout.VERTICAL);
		progressRoot.setLayoutParams(progressParams);
		progressRoot.setGravity(Gravity.CENTER);

		progressRoot.addView(progressView);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		
		params.setMargins(DeviceUtil.dipToPx(25, this.resourceContext), 0, DeviceUtil.dipToPx(25, this.resourceContext), 0);

		TextView tipsTxt = new TextView(context);
		tipsTxt.setLayoutParams(params);
		tipsTxt.setSingleLine(false);

		tipsTxt.setText(LanguageLoader.getString("progressContentTips"));
			tipsTxt.setTextSize(17);
		tipsTxt.setTextColor(Colors.TIPS_TEXT_COLOR);

		progressRoot.addView(tipsTxt);

		column.addView(progressRoot);	
	
		return column;
	}

	@Override
	protected void setTitle(TextView title) {
		title.setText(LanguageLoader.getString("payProgressPageTitle"));	
	}
	
	/**
	 * Stores one map per order, keyed by trade id, whose JSON starts with isQuery false. It also
	 * registers this page as GlobalData.queryPage, which onPageClose clears.
	 */
	private void saveOrderForQuery() {
		try {
			HashMap<String, JSONObject> queryOrder = new HashMap<String, JSONObject>();
			
			JSONObject ext = new JSONObject();
			ext.put("isQuery", false);
			ext.put("orderId", getExtras().getString("trade_id"));
			ext.put("order_time",getExtras().getString( "order_time"));
			ext.put("ext_info", getExtras().getString("ext_info"));
			queryOrder.put(getExtras().getString("trade_id"),
				ext);
			Logger.verbose(TAG, "tradeId:"+getExtras().getString("trade_id")+" had add to store");
			GlobalData.queryOrders.add(queryOrder);
			GlobalData.queryPage = this;
			startQueryPolling();
		} catch (Exception e1) {
			// The error log itself reads extras, which can throw again, so a second handler logs
			// without the trade id.
			try {
				Logger.error(TAG, "order"+getExtras().getString("trade_id")+" add to query store come out an error, cause by："+ e1.getMessage());
			} catch (Exception e2) {
				Logger.error(TAG,"order add to query store come out an error, cause by："+ e2.getMessage());
			}
		}
	}

	/**
	 * Polling starts on a worker thread and any exception from it is swallowed.
	 */
	private synchronized void startQueryPolling() {
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				
				try {
					OrderQueryService.start(activity, 2);
				} catch (Exception e) {
				}
			}
		});
	}
	
	@Override
	public void onEvent(Object... value){
		if(value.length > 0){
			final int code = Integer.valueOf(value[0].toString());
			if(DeviceUtil.isOnTop(activity)){
				if(SDKActivity.currentPageId == pageId){
					if(getExtras().getString("trade_id").equalsIgnoreCase(value[1].toString())){
							handleResult(code, getExtras(), pageId);
					}	
				}				
			}else{
				try{
					if(DeviceUtil.isInForeground(activity)){
						if(SDKActivity.currentPageId == pageId){
							if(getExtras().getString("trade_id").equalsIgnoreCase(value[1].toString())){
									handleResult(code, getExtras(), pageId);
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}
	}

	//UI 初始化的内容放在这里作为Page的默认内容 ...
	@Override
	protected View createContentView(final Context context) {

		RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout basicView = new LinearLayout(context);
		basicView.setLayoutParams(baseParams);
		basicView.setGravity(Gravity.CENTER);

		basicView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout progress = createProgressView(context);
		basicView.addView(progress);
		// Shadows the field of the same name, but createButtonRow has already stored this row in
		// the field used by onOrientationChanged.
		LinearLayout buttonRow = this.createButtonRow(context);
		basicView.addView(buttonRow);

		return basicView;
	}

	@Override
	protected void onPageHide( Context context) {
	}

	@Override
	public boolean onBackPressed() {
		close(true);
		return true;
	}
	
	@Override
	protected void onPageShow(Context context) {
	}
	/**
	 * The row orientation is toggled rather than read from the new configuration, so it matches
	 * only while each orientation change reaches this method exactly once.
	 */
	@Override
	public void onOrientationChanged(Context context) {
		// Progress View Params
		int progressAndFontHeight=0;
		if( activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			progressAndFontHeight =DeviceUtil.dipToPx(180, this.resourceContext);
		}else{
				progressAndFontHeight =DeviceUtil.dipToPx(240, this.resourceContext);
		}
		progressParams.height = progressAndFontHeight+progressHeight;

			// Button row: toggle orientation
		if(buttonRow.getOrientation() == LinearLayout.VERTICAL){	
				buttonRow.setOrientation(LinearLayout.HORIZONTAL);
			
		}else {
				buttonRow.setOrientation(LinearLayout.VERTICAL);
			
		}
		buttonRow.measure(0, 0);
		buttonRowParams.height=buttonRow.getMeasuredHeight();
		buttonRow.setLayoutParams(buttonRowParams);		
	}

	@Override
	public boolean onCancel() {
		close(true);
		return true;
	}

	@Override
	public void onResultQuery() {
		super.onResultQuery();
		Logger.info(TAG, "get in result query!");
		saveOrderForQuery();
	}
	@Override
	public void onPageClose() {
		super.onPageClose();
		// Stops the global query state from pointing at a closed page.
		GlobalData.queryPage=null;
	}

	@Override
	public void onPageStop() {
		super.onPageStop();
	}
}
