package cz.dorvezo.module.contact.ui;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Sorting built in Android has a bug for japanese strings and we
 * have to sort it ourselves in the adapter, but binding and indexing are
 * still done by an Android cursor. Fortunately they work, because they contain
 * translations to latin alphabet.
 * 
 * We do have to change column names for that because of hardcoded
 * column IDs.
 */
public class JapaneseCursorWrapper extends CursorWrapper {
	public JapaneseCursorWrapper(Cursor cursor) {
		super(cursor);
	}

	public static final String _id = "_id";
	public static final String raw_contact_id = "raw_contact_id";

	@Override
	public int getColumnIndex(String columnName) {
		// Lookups of "_id" are redirected to raw_contact_id, so code that asks for "_id" by name
		// reads the raw contact id column.
		if (columnName.equals(_id)) {
			return getColumnIndex(JapaneseCursorWrapper.raw_contact_id);
		}
		return super.getColumnIndex(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName) {
		if (columnName.equals(_id)) {
			return getColumnIndexOrThrow(JapaneseCursorWrapper.raw_contact_id);
		}
		return super.getColumnIndexOrThrow(columnName);
	}

	@Override
	public String getColumnName(int columnIndex) {
		// Must name the same four positions as getColumnNames, so that index-based and name-based
		// lookups agree.
		switch (columnIndex) {
		case 0:
		case 3:
		case 4:
		case 5:
			return _id;
		}
		return super.getColumnName(columnIndex);
	}

	@Override
	public String[] getColumnNames() {
		String[] columns = super.getColumnNames();
		columns[0] =
				columns[3] =
						columns[4] =
								columns[5] = _id;
		return columns;
	}

}
