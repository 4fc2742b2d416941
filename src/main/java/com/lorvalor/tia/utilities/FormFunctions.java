package com.lorvalor.tia.utilities;

import android.widget.EditText;

/**
 * Checks on form fields.
 */
public class FormFunctions {

	private static FormFunctions instance;

	public static synchronized FormFunctions getInstance() {
		if (instance == null) {
			instance = new FormFunctions();
		}
		return instance;
	}

	/** True only when every field holds text other than blanks. */
	public boolean hasValue(EditText... fields) {
		for (EditText field : fields) {
			if (field.getText().toString().trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
