/*
 * Walks a signed-up user through the address book: an empty book, adding an address past the
 * form's checks, editing it into another country, and deleting it. The address book is held as an
 * ActivityController so the test can pause and resume it after each form closes, which makes it
 * list its addresses again. The form's spinners behave as they do on a device only with
 * Robolectric's real spinner selection, which is switched on for this class alone.
 */
package com.seldanix.grouponclone.useraccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.seldanix.grouponclone.AppTestCase;
import com.seldanix.grouponclone.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditCustomerAddressActivityTest extends AppTestCase {

	/**
	 * Robolectric's spinner reports every setSelection to its listener at once; Android reports a
	 * changed selection at the next layout, which the form's edit mode relies on (it selects from
	 * within its listener).
	 */
	@BeforeClass
	public static void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void shadowSpinnerSelection() {
		// System properties are shared by the whole JVM, so the property is cleared to give later
		// test classes Robolectric's default spinner behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Presses "save" and returns the error the form then shows on the given field. */
	private static String saveError(Activity form, int field) {
		form.findViewById(R.id.addaddress_button_save).performClick();
		CharSequence error = ((EditText) form.findViewById(field)).getError();
		// A field without an error gives null, not an empty string.
		return error == null ? null : error.toString();
	}

	private static String row(ListView list) {
		View row = list.getAdapter().getView(0, null, list);
		// The four texts of the first row are joined with " | " so that one assertion checks the
		// whole address as it is listed.
		return text(row, R.id.addressitem_textview_billingname) + " | "
				+ text(row, R.id.addressitem_textview_billingstreet) + " | "
				+ text(row, R.id.addressitem_textview_billingcitycountry) + " | "
				+ text(row, R.id.addressitem_textview_billingphonenumber);
	}

	@Test
	public void addressBookAddsEditsAndDeletesAnAddress() {
		UserAccountActivity account = signUp("Ada", "ada" + System.nanoTime() + "@example.com");
		account.findViewById(R.id.myaccount_button_addressbook).performClick();
		// kept as a controller: the address book lists anew each time it comes back to the front
		ActivityController<EditCustomerAddressActivity> book = Robolectric.buildActivity(
				EditCustomerAddressActivity.class, shadowOf(account).getNextStartedActivity()).setup();
		// The controller is built from the intent the account screen started, and setup carries it
		// through create, start and resume as a launch would.
		View noAddress = book.get().findViewById(R.id.customeraddress_textview_noaddress);
		waitUntil(() -> noAddress.getVisibility() == View.VISIBLE);

		// "add new address": the countries come with the United States first, which shows its state list
		book.get().findViewById(R.id.customeraddress_button_addnew).performClick();
		AddCustomerAddress form = follow(book.get(), AddCustomerAddress.class);
		// The region row appears only once the countries have loaded with the United States first
		// and its state list has been filled in.
		waitUntil(() -> form.findViewById(R.id.addaddress_linear_region).getVisibility() == View.VISIBLE);
		assertEquals("Add new address", form.getTitle().toString());
		assertEquals(5, ((Spinner) form.findViewById(R.id.addaddress_spinner_country)).getCount());
		assertEquals("United States", text(form, R.id.addaddress_button_country));
		Spinner states = (Spinner) form.findViewById(R.id.addaddress_spinner_region);
		assertEquals(10, states.getCount());
		// Index 3 is California. The button shows the choice only after the selection is reported
		// at the next layout, hence the wait.
		states.setSelection(3);
		waitUntil(() -> text(form, R.id.addaddress_button_region).equals("California"));

		// the form's checks: empty fields, a short zip code, a short phone number
		assertEquals("This field cannot be empty", saveError(form, R.id.addaddress_edittext_firstname));
		type(form, R.id.addaddress_edittext_firstname, "Ada");
		type(form, R.id.addaddress_edittext_lastname, "Lovelace");
		type(form, R.id.addaddress_edittext_street, "1 Main St");
		type(form, R.id.addaddress_edittext_city, "Los Angeles");
		type(form, R.id.addaddress_edittext_zipcode, "900");
		type(form, R.id.addaddress_edittext_phonenumber, "5551234567");
		// Three characters is below the five-character minimum for a zip code.
		assertEquals("Zip code must have 5 to 10 characters", saveError(form, R.id.addaddress_edittext_zipcode));
		type(form, R.id.addaddress_edittext_zipcode, "90001");
		type(form, R.id.addaddress_edittext_phonenumber, "55512");
		// Five digits is below the ten-digit minimum for a phone number.
		assertEquals("Phone number must have 10 to 15 digits", saveError(form, R.id.addaddress_edittext_phonenumber));
		type(form, R.id.addaddress_edittext_phonenumber, "5551234567");
		form.findViewById(R.id.addaddress_button_save).performClick();
		waitUntil(form::isFinishing);
		assertEquals("Address saved", ShadowToast.getTextOfLatestToast());

		// The form has closed, so the book is brought back to the front to make it fetch the new
		// address.
		book.pause().resume();
		ListView list = (ListView) book.get().findViewById(R.id.customeraddress_listview_addresslist);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The row shows the first and last name, the street, the city with the zip code and
		// country code, and the phone number.
		assertEquals("Ada Lovelace | 1 Main St | Los Angeles - 90001, US | 5551234567", row(list));

		// edit: the form comes filled in with the address's country and state; moved to Canada, the
		// state becomes a typed field, emptied of the US state's name, and must be filled in
		list.getAdapter().getView(0, null, list).findViewById(R.id.customeraddress_relativelayout_edit).performClick();
		AddCustomerAddress edit = follow(book.get(), AddCustomerAddress.class);
		// The region button reading California marks the edit form as filled in from the saved
		// address.
		waitUntil(() -> text(edit, R.id.addaddress_button_region).equals("California"));
		assertEquals("Edit address", edit.getTitle().toString());
		assertEquals("Lovelace", text(edit, R.id.addaddress_edittext_lastname));
		assertEquals("United States", text(edit, R.id.addaddress_button_country));
		((Spinner) edit.findViewById(R.id.addaddress_spinner_country)).setSelection(1);
		// Canada has no state list, so the form replaces the state spinner with a typed field.
		waitUntil(() -> edit.findViewById(R.id.addaddress_linear_state).getVisibility() == View.VISIBLE);
		assertEquals("Canada", text(edit, R.id.addaddress_button_country));
		assertEquals(View.GONE, edit.findViewById(R.id.addaddress_linear_region).getVisibility());
		// The typed state starts empty rather than holding the US state's name, so saving without
		// it fails.
		assertEquals("This field cannot be empty", saveError(edit, R.id.addaddress_edittext_state));
		type(edit, R.id.addaddress_edittext_state, "Ontario");
		type(edit, R.id.addaddress_edittext_street, "2 Bay St");
		type(edit, R.id.addaddress_edittext_city, "Toronto");
		// A plus sign followed by ten digits passes the phone check, which counts digits.
		type(edit, R.id.addaddress_edittext_phonenumber, "+4989219044");
		edit.findViewById(R.id.addaddress_button_save).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("Address saved", ShadowToast.getTextOfLatestToast());
		book.pause().resume();
		waitUntil(() -> row(list).contains("2 Bay St"));
		// The zip code 90001 was left as it was and now appears beside the country code CA.
		assertEquals("Ada Lovelace | 2 Bay St | Toronto - 90001, CA | +4989219044", row(list));

		// delete, confirmed in the dialog: a fresh address book opens with no address
		list.getAdapter().getView(0, null, list).findViewById(R.id.customeraddress_relativelayout_delete).performClick();
		// Deleting needs the OK in the confirmation dialog. The book then closes and opens a fresh
		// copy of itself.
		ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_button_ok).performClick();
		waitUntil(book.get()::isFinishing);
		assertEquals("The address was deleted.", ShadowToast.getTextOfLatestToast());
		EditCustomerAddressActivity emptied = follow(book.get(), EditCustomerAddressActivity.class);
		// The fresh book finds no addresses once it has loaded.
		waitUntil(() -> emptied.findViewById(R.id.customeraddress_textview_noaddress).getVisibility() == View.VISIBLE);
	}
}
