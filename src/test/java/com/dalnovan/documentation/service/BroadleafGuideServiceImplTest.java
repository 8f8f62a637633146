/*
 * Checks the guide service's lookups over a fixed list of five guides. Two of them are catalog
 * guides at 5.1 with alias next that differ only in the case of their type. The others are a
 * catalog guide at 5.0 aliased current, an admin guide at 5.1 and a developer guide at 4.0 aliased
 * old. Results keep list order and duplicates.
 */
package com.dalnovan.documentation.service;

import com.dalnovan.documentation.domain.BroadleafGuide;
import com.dalnovan.documentation.domain.BroadleafGuideType;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class BroadleafGuideServiceImplTest {

    private static BroadleafGuide guide(String type, double version, String alias) {
        BroadleafGuide guide = new BroadleafGuide();
        guide.setType(type);
        guide.setVersion(version);
        guide.setAlias(alias);
        return guide;
    }

    private final BroadleafGuide current = guide("catalog-management", 5.0, "current");
    private final BroadleafGuide next = guide("catalog-management", 5.1, "next");
    /**
     * Type is matched without regard to case, so this is a second catalog-management guide.
     */
    private final BroadleafGuide nextCopy = guide("CATALOG-MANAGEMENT", 5.1, "next");
    private final BroadleafGuide admin = guide("admin", 5.1, "current");
    private final BroadleafGuide developer = guide("developer", 4.0, "old");
    private final BroadleafGuideServiceImpl service = new BroadleafGuideServiceImpl(
            Arrays.asList(current, next, nextCopy, admin, developer));
    private final BroadleafGuideType catalog = BroadleafGuideType.CATALOG_MANGEMENT;

    @Test
    public void guidesAreFoundByTypeVersionAndAlias() {
        // Two guides match 5.1, and the first in the list is returned.
        assertSame(next, service.getGuideByTypeAndVersion(catalog, 5.1));
        assertEquals(Arrays.asList(next, nextCopy, admin), service.getAllGuidesByVersion(5.1));
        assertEquals(Arrays.asList(current, next, nextCopy), service.getAllGuidesByType(catalog));
        // current is both the first catalog guide and the one aliased current.
        assertSame(current, service.getDefaultGuideByType(catalog));
        // Alias matching ignores case, so NEXT finds both next guides.
        assertEquals(Arrays.asList(next, nextCopy), service.getGuideByTypeAndAlias(catalog, "NEXT"));
        assertEquals(Arrays.asList("current", "next", "next"), service.getAllGuideAliasForType(catalog));
        assertEquals(Arrays.asList(5.0, 5.1, 5.1), service.getVersionsForGuideType(catalog));
    }

    @Test
    public void versionSelectorDropsEveryEntryEqualToTheCurrentVersion() {
        // For next at 5.1, only 5.0 remains. For current at 5.0, both 5.1 entries remain, because
        // only values equal to the current version are removed.
        assertEquals(Collections.singletonList(5.0), service.generateVersionSelector(next).getOtherVersions());
        assertEquals(Arrays.asList(5.1, 5.1), service.generateVersionSelector(current).getOtherVersions());
    }

    @Test
    public void availableTypesComeOnlyFromCurrentGuides() {
        // Types come only from guides aliased current, so catalog and admin appear and the
        // developer guide, aliased old, does not.
        assertEquals(Arrays.asList(catalog, BroadleafGuideType.ADMIN), service.getAvailableGuideTypes());
    }
}
