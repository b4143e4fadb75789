/*
 * Reads one day's step total from another app's content provider by asking for its count column
 * where date equals the given string. It returns 0 when the query yields a null cursor or no
 * matching row.
 */
package com.zenridex.monitorservice.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class QueryHelper {
    // 从 StepCounter 查询获取计步数
    public static int getCountForDate(Context context, String dateString) {
        ContentResolver resolver = context.getContentResolver();

        // StepCounter 的 ContentProvider URI
        Uri uri = Uri.parse("content://com.diwo.stepcounter/stepcountdata");

        String[] projection = {"count"};

        // 根据日期查询获取 count
        String selection = "date = ?";
        String[] selectionArgs = {dateString};

        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);

        int count = 0;

        if (cursor != null) {
            // If several rows share a date, only the first is read; the cursor is closed either
            // way.
            if (cursor.moveToFirst()) {
                int countIndex = cursor.getColumnIndex("count");
                count = cursor.getInt(countIndex);
            }
            cursor.close();
        }
        return count;
    }
}
