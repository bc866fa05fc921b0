/*
 * Checks MIME matching against filter lists, where a filter matches one whole type or, with "*",
 * any subtype or any type. Also checks the search for the narrowest type that covers a list.
 */
package dev.seltadex.apps.anexplorer.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MimePredicateTest {

    @Test
    public void filtersMatchWholeTypesAndWildcards() {
        final String[] filters = {"image/*", "application/zip"};
        assertTrue(MimePredicate.mimeMatches(filters, "image/png"));
        assertTrue(MimePredicate.mimeMatches(filters, "application/zip"));
        assertFalse(MimePredicate.mimeMatches(filters, "video/mp4"));
        // application/zip2 fails against application/zip, so matching is not by prefix; a null
        // type matches nothing.
        assertFalse(MimePredicate.mimeMatches(filters, "application/zip2"));
        assertFalse(MimePredicate.mimeMatches(filters, null));
        assertTrue(MimePredicate.mimeMatches(new String[]{"*/*"}, "text/plain"));
        assertTrue(MimePredicate.mimeMatches(MimePredicate.COMPRESSED_MIMES, "application/zip"));
    }

    @Test
    public void commonTypeIsTheNarrowestThatCoversAll() {
        assertEquals("image/png", MimeTypes.findCommonMimeType(Arrays.asList("image/png", "image/png")));
        assertEquals("image/*", MimeTypes.findCommonMimeType(Arrays.asList("image/png", "image/jpeg", "image/png")));
        assertEquals("*/*", MimeTypes.findCommonMimeType(Arrays.asList("image/png", "video/mp4")));
    }
}
