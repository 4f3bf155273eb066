/*
 * Checks form field text by type code; code 2 is the only one handled, and every other code fails.
 */
package com.seldanix.grouponclone.utils;

import android.util.Patterns;

/**
 * Field checks of the forms. Type 2 is an e-mail address.
 */
public class ValidateUtilsClass {

	public static boolean validateField(int type, String value) {
		switch (type) {
		case 2:
			return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
		default:
			return false;
		}
	}
}
