package com.solsatra.android.GAND.GloftFIEF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shared key/value provider, through a ContentResolver as the games reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyProviderTest {

	private static final Uri KEYS = Uri.parse("content://com.solsatra.android.GAND.GloftFIEF.KeyProvider/key");

	private static String value(ContentResolver resolver, String key) {
		// try-with-resources closes the cursor; null means no row has the key.
		try (Cursor cursor = resolver.query(KEYS, new String[] {"value"}, "key=?", new String[] {key}, null)) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	@Test
	public void valuesAreInsertedReadUpdatedAndDeleted() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("key", "player");
		values.put("value", "anna");
		Uri row = resolver.insert(KEYS, values);
		// The new row's uri lies under the key uri.
		assertTrue(row.toString().startsWith(KEYS + "/"));
		assertEquals("anna", value(resolver, "player"));

		values.put("value", "bert");
		// The update reports one changed row for the one key.
		assertEquals(1, resolver.update(KEYS, values, "key=?", new String[] {"player"}));
		assertEquals("bert", value(resolver, "player"));

		assertEquals(1, resolver.delete(KEYS, "key=?", new String[] {"player"}));
		// After the delete the key reads as null again.
		assertEquals(null, value(resolver, "player"));
	}
}
