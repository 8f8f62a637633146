package com.dalnovan.documentation.controller;

import com.dalnovan.documentation.domain.BroadleafGuide;
import com.dalnovan.documentation.service.BroadleafGuideServiceImpl;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BroadleafDocumentationControllerTest {

    private final BroadleafDocumentationController controller = new BroadleafDocumentationController();

    private static BroadleafGuide guide(double version, String alias) {
        BroadleafGuide guide = new BroadleafGuide();
        guide.setType("catalog-management");
        guide.setVersion(version);
        guide.setAlias(alias);
        return guide;
    }

    @Test
    public void emptyOrOverviewPathsAreOverviewRequests() {
        assertTrue(controller.isGuideOverviewRequest(" "));
        assertTrue(controller.isGuideOverviewRequest("overview/setup"));
        assertFalse(controller.isGuideOverviewRequest("basics/overview"));
    }

    @Test
    public void guidePartIsStrippedFromThePath() {
        BroadleafGuide guide = guide(5.0, "current");
        assertEquals("basics/start/intro", controller.stripCurrentGuidePart("/documentation/catalog-management/basics/start/intro", guide));
        assertEquals("", controller.stripCurrentGuidePart("/documentation/admin/basics/start/intro", guide));
        assertEquals("", controller.stripCurrentGuidePart("/documentation/catalog-management/basics", null));
    }

    @Test
    public void versionResolvesByNumberOrBySingleAlias() {
        BroadleafGuide current = guide(5.0, "current");
        BroadleafGuide beta = guide(5.1, "beta");
        BroadleafGuide next = guide(5.2, "next");
        controller.guideService = new BroadleafGuideServiceImpl(Arrays.asList(current, beta, next, guide(5.3, "next")));

        assertSame(current, controller.resolveRequestedGuide("catalog-management", "5"));
        assertSame(beta, controller.resolveRequestedGuide("catalog-management", "beta"));
        assertNull(controller.resolveRequestedGuide("catalog-management", "next"));
    }
}
