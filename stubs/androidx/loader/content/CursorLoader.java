// Stand-in for androidx.loader's CursorLoader: the framework's android.content.CursorLoader, whose
// loadInBackground queries the content resolver.
package androidx.loader.content;

import android.content.Context;
import android.net.Uri;

public class CursorLoader extends android.content.CursorLoader {

    public CursorLoader(Context context, Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
