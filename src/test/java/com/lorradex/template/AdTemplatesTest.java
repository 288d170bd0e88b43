/*
 * Checks AdTemplates.getTemplate by type. Types 3, 4, 5, 15 and 16 each get a text other than the
 * default. Every other tried type, including negatives and large values, gets the default text,
 * which carries sdk_version 2.0.0.
 */
package com.lorradex.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lorradex.data.AdInfo;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class AdTemplatesTest {

    @Test
    public void typesGetTheirOwnLayoutsAndOthersTheDefault() {
        AdTemplates templates = new AdTemplates();
        AdInfo info = new AdInfo("a", "app", "p", 0);
        String def = templates.getTemplate(info, 0, 0);
        assertTrue(def.contains("sdk_version: \"2.0.0\""));
        // Sits between and beyond the five own types, so a range check would not pass by accident.
        for (int other : new int[]{-1, 1, 2, 6, 14, 17, 1000}) {
            assertEquals(def, templates.getTemplate(info, 0, other));
        }
        Set<String> own = new HashSet<>();
        for (int type : new int[]{3, 4, 5, 15, 16}) {
            String t = templates.getTemplate(info, 1, type);
            assertNotEquals(def, t);
            own.add(t);
        }
        // Types 3, 5 and 16 share one text; 4 and 15 have their own.
        assertEquals(3, own.size());
        // The feedTemplates length is pinned at six, so adding or removing one fails here.
        assertEquals(6, AdTemplates.feedTemplates.length);
    }
}
