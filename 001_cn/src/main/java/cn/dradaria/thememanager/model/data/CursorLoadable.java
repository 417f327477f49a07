/*
 * Contract for models that fill themselves from the rows of an Android database Cursor.
 */
package cn.dradaria.thememanager.model.data;

import android.database.Cursor;

public interface CursorLoadable {

	void loadFromCursor(Cursor cursor);

}
