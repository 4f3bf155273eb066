/*
 * Shows the order's increment id from the launching intent and offers one button back to the deals
 * list. Pressing it brings the deals screen forward and closes this screen, the order summary
 * screen and the checkout screen, reaching the last two through the static activity references
 * those classes expose.
 */
package com.seldanix.grouponclone.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldanix.grouponclone.AllDealsActivity;
import com.seldanix.grouponclone.BaseMenuActivity;
import com.seldanix.grouponclone.R;
import com.seldanix.grouponclone.utils.CommonUtilsClass;

public class OrderConfirmationActivity extends BaseMenuActivity implements View.OnClickListener{
	

	/*GLOBAL DECLARATION*/
	TextView incrementIdTextView;
	Button continueShoppingButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		try{
			setContentView(R.layout.activity_orderconfirmation);
			setTitle(getResources().getString(R.string.orderconfimation));
		
			/*INITIALIZATION FOR LAYOUT COMPONENTS*/
			incrementIdTextView = (TextView) findViewById(R.id.orderconfirm_textview_orderid);
			continueShoppingButton = (Button) findViewById(R.id.orderconfirm_button_continueshopping);
			
			/*SETONCLICK LISTENER FOR CONTINUE SHOPPING BUTTON*/
			continueShoppingButton.setOnClickListener(this);
		
			/*RETRIEVING VALUE FROM INTENT*/
			incrementIdTextView.setText(getIntent().getExtras().getString("incrementid"));
			
		}catch(Exception exeption){
			CommonUtilsClass.catchException(this, exeption);
		}
	}
	
	@Override
	public void onClick(View view) {
		
		/* SWITCH CASE FOR ONCLICK LISTENER OF CONTINUE SHOPPING BUTTON */
		switch(view.getId()){
			case R.id.orderconfirm_button_continueshopping:
				Intent homeIntent = new Intent(OrderConfirmationActivity.this,AllDealsActivity.class);
				// REORDER_TO_FRONT moves an existing deals activity in this task to the top
				// instead of stacking a new copy.
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(homeIntent);
				// Both static references must already have been set by those screens' onCreate.
				// Finishing them takes them off the back stack, so pressing back from the deals
				// list cannot return into the finished purchase.
				OrderSummaryActivity.ordersummaryActivity.finish();
				CheckoutActivity.checkoutAcvityObject.finish();
				finish();
				break;
		}
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		/*
		 * HIDING MENU OPTION BY SENDING THE INPUT AS BOOLEAN FALSE
		 * AND UNHIDING MENU OPTION BY SENDING THE INPUT AS BOOLEAN TRUE (METHOD SENDS THE INPUT TO REST OF THE ACTIVITY) 
		 * @PARAM MENU
		 * @PARAM BOOLEAN VALUE GOES NULL TO CLEAR ALL MENU OPTION, FALSE TO HIDE THE CURRENT MENU OPTION AND TRUE TO CHECK AND UNHIDE THE CURRENT MENU 
		 */
		
		CommonUtilsClass.hideMenuOption(menu, false, true, false, true, true, false, false, false,false);
		
		return super.onPrepareOptionsMenu(menu);

	}

}
