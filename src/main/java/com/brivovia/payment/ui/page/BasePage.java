/*
 * show builds the frame: a title row with a cancel button above the subclass's content view. It
 * installs the frame as the activity's content and keeps the activity, extras and pageId for later
 * use. Subclasses supply the title and content and override the hooks they need; every hook here
 * does nothing by default. A page ends in one of two ways: close, or handleResult, which reports
 * the order's outcome to the game's PAY listener and then closes with RESULT_OK.
 */
package com.brivovia.payment.ui.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKActivity;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.sdk.global.GlobalData;
import com.brivovia.payment.sdk.log.Logger;
import com.brivovia.payment.sdk.query.OrderQueryService;
import com.brivovia.payment.ui.LanguageLoader;
import com.brivovia.payment.ui.style.DrawableFactory;
import com.brivovia.payment.util.DeviceUtil;

/**
 * A page shown in an SDKActivity: a title row with a cancel control over the page's own content.
 */
public abstract class BasePage {
	protected String pageName;
	protected int pageId;
	protected SDKActivity activity;
	/**
	 * The same object as activity here; kept separately for resource lookups such as dip
	 * conversion.
	 */
	protected Context resourceContext;
	private Bundle extras;

	public void show(SDKActivity activity, Bundle extras) {
		this.activity = activity;
		this.resourceContext = activity;
		this.extras = extras;
		// Records in the shared static which page is now on screen.
		SDKActivity.currentPageId = pageId;

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundDrawable(DrawableFactory.background());

		int padding = DeviceUtil.dipToPx(8, resourceContext);
		LinearLayout titleRow = new LinearLayout(activity);
		titleRow.setGravity(Gravity.CENTER_VERTICAL);
		titleRow.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(activity);
		title.setTextSize(20);
		title.setTextColor(Color.BLACK);
		setTitle(title);
		// Zero width with weight 1 lets the title take all the space the cancel button leaves.
		titleRow.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button cancelBtn = new Button(activity);
		cancelBtn.setText(LanguageLoader.getString("cancelBtnTxt"));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The boolean that onCancel returns is ignored here; the subclass decides whether
				// cancelling closes the page.
				onCancel();
			}
		});
		titleRow.addView(cancelBtn);

		root.addView(titleRow);
		root.addView(createContentView(activity));
		activity.setContentView(root);
		// Called last, after setContentView, so the hook finds the views already attached.
		onPageShow(activity);
	}

	protected Bundle getExtras() {
		return extras;
	}

	/** Ends the page and its activity; a cancelled page gives the activity RESULT_CANCELED. */
	public void close(boolean cancelled) {
		Logger.info(pageName, cancelled ? "cancelled" : "closed");
		// The hooks run first and the result is set before finish, so the calling activity
		// receives it.
		onPageHide(activity);
		onPageClose();
		activity.setResult(cancelled ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
		activity.finish();
	}

	/**
	 * Hands an order's query result to the game's "PAY" listener, a paid order as a success, then
	 * closes the page.
	 */
	protected void handleResult(int code, Bundle extras, int pageId) {
		SDKCallbackListener callback = GlobalData.callbacks.get("PAY");
		if (callback != null) {
			if (code == OrderQueryService.STATUS_PAID) {
				Response response = new Response();
				// pageId becomes the Response type, so the game can tell which page reported the
				// result.
				response.setType(pageId);
				response.setExtras(extras);
				callback.onSuccessful(code, response);
			} else {
				// Any other code becomes the error's code, including QUERY_FAILED (-1) and unpaid
				// (0); for example, an unpaid T-1 gives code 0.
				callback.onErrorResponse(new SDKError("Order " + extras.getString("trade_id") + " is not paid", code));
			}
		}
		// Closes even when no PAY listener is registered.
		close(false);
	}

	protected abstract void setTitle(TextView title);

	protected abstract View createContentView(Context context);

	protected void onPageShow(Context context) {
	}

	protected void onPageHide(Context context) {
	}

	/** True when the page handled the back key. */
	public boolean onBackPressed() {
		// Returning false lets SDKActivity fall back to the default back handling.
		return false;
	}

	public boolean onCancel() {
		return false;
	}

	public void onOrientationChanged(Context context) {
	}

	/** The activity came back to the front, maybe from paying elsewhere. */
	public void onResultQuery() {
	}

	public void onPageClose() {
	}

	public void onPageStop() {
	}
}
