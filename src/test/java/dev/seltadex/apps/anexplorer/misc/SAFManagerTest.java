/*
 * Checks when a document id needs a Storage Access Framework write grant: the primary volume needs
 * none, and a secondary volume needs one until its tree is granted.
 */
package dev.seltadex.apps.anexplorer.misc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SAFManagerTest {

    @Test
    public void secondaryVolumesNeedAGrantedTreeToWrite() {
        final Context context = RuntimeEnvironment.getApplication();
        final SAFManager safManager = new SAFManager(context);
        assertFalse(safManager.needToRequestWritePermission("primary:DCIM"));
        assertTrue(safManager.needToRequestWritePermission("secondary1234-ABCD:DCIM"));

        // Persisting a read and write grant on the tree of volume 1234-ABCD under the external
        // storage authority covers ids inside it.
        context.getContentResolver().takePersistableUriPermission(
                DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1234-ABCD:"),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        assertFalse(safManager.needToRequestWritePermission("secondary1234-ABCD:DCIM"));
        // A grant on one volume does not cover another.
        assertTrue(safManager.needToRequestWritePermission("secondary9999-0000:"));
    }
}
