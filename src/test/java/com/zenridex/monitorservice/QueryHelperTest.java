/*
 * Checks that QueryHelper.getCountForDate reads a step count by date from another app's
 * ContentProvider. It uses an in-process provider registered under the authority the helper is
 * expected to query. A matching date yields the stored count; another date gets an empty cursor,
 * for which the helper is expected to return 0.
 */
package com.zenridex.monitorservice;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zenridex.monitorservice.Utils.QueryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueryHelperTest {

    /** The StepCounter app's provider, another program: it holds 1234 steps for 2026-12-15. */
    public static class StepCounterProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The columns follow the projection the helper asks for, so the single value lands in
            // its first requested column; a null projection would make MatrixCursor throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the exact selection "date = ?" with the expected date gets a row; any other
            // query gets an empty cursor.
            if ("date = ?".equals(selection) && "2026-12-15".equals(selectionArgs[0])) {
                cursor.addRow(new Object[] {1234});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void theStepCountIsReadForTheDate() {
        Robolectric.setupContentProvider(StepCounterProvider.class, "com.diwo.stepcounter");
        assertEquals(1234, QueryHelper.getCountForDate(RuntimeEnvironment.getApplication(), "2026-12-15"));
        assertEquals(0, QueryHelper.getCountForDate(RuntimeEnvironment.getApplication(), "2026-12-14"));
    }
}
