/*
 * Unit tests of the documentation controller, called directly without Spring. Each test sets the
 * controller's guideService field to a BroadleafGuideServiceImpl built from hand-made guides, so
 * every lookup runs against that fixed list. Calls that need a current request get one from
 * request(), which binds it through RequestContextHolder; resetRequest() clears that binding after
 * every test. The tests cover overview-path detection, stripping the guide prefix from a path,
 * resolving a version given as a number or an alias, taking an image from the guide a session
 * opened earlier, and a refresh whose version matches no guide.
 */
package com.dalnovan.documentation.controller;

import com.dalnovan.documentation.domain.BroadleafGitRepository;
import com.dalnovan.documentation.domain.BroadleafGuide;
import com.dalnovan.documentation.domain.BroadleafGuideType;
import com.dalnovan.documentation.service.BroadleafGuideServiceImpl;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BroadleafDocumentationControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final BroadleafDocumentationController controller = new BroadleafDocumentationController();

    /**
     * Runs after every test. Without it, the request bound by request() would stay current on this
     * thread and be seen by the next test.
     */
    @After
    public void resetRequest() {
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * A request of the given session, made current as the dispatcher does.
     */
    private MockHttpServletRequest request(MockHttpSession session, String servletPath) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(session);
        request.setServletPath(servletPath);
        // Binds the request to the current thread so that code reading RequestContextHolder sees
        // this request and its session, as it would during a real dispatch.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        return request;
    }

    /**
     * Every guide made here has the type catalog-management and differs only in version and alias.
     */
    private static BroadleafGuide guide(double version, String alias) {
        BroadleafGuide guide = new BroadleafGuide();
        guide.setType("catalog-management");
        guide.setVersion(version);
        guide.setAlias(alias);
        return guide;
    }

    @Test
    public void emptyOrOverviewPathsAreOverviewRequests() {
        // A blank path counts as an overview request, and so does a path starting with the
        // overview segment. overview later in the path, as in basics/overview, does not count.
        assertTrue(controller.isGuideOverviewRequest(" "));
        assertTrue(controller.isGuideOverviewRequest("overview/setup"));
        assertFalse(controller.isGuideOverviewRequest("basics/overview"));
    }

    @Test
    public void guidePartIsStrippedFromThePath() {
        BroadleafGuide guide = guide(5.0, "current");
        // When the guide's type follows /documentation/, everything after it is kept. A path of
        // another type, or a null guide, gives the empty string.
        assertEquals("basics/start/intro", controller.stripCurrentGuidePart("/documentation/catalog-management/basics/start/intro", guide));
        assertEquals("", controller.stripCurrentGuidePart("/documentation/admin/basics/start/intro", guide));
        assertEquals("", controller.stripCurrentGuidePart("/documentation/catalog-management/basics", null));
    }

    @Test
    public void versionResolvesByNumberOrBySingleAlias() {
        BroadleafGuide current = guide(5.0, "current");
        BroadleafGuide beta = guide(5.1, "beta");
        BroadleafGuide next = guide(5.2, "next");
        // Two guides share the alias next, at 5.2 and 5.3, so that alias is ambiguous.
        controller.guideService = new BroadleafGuideServiceImpl(Arrays.asList(current, beta, next, guide(5.3, "next")));

        // "5" parses to 5.0 and matches by number. beta names exactly one guide. next names two
        // guides and so resolves to null.
        assertSame(current, controller.resolveRequestedGuide("catalog-management", "5"));
        assertSame(beta, controller.resolveRequestedGuide("catalog-management", "beta"));
        assertNull(controller.resolveRequestedGuide("catalog-management", "next"));
    }

    @Test
    public void imageComesFromTheGuideOfTheRequestingSession() throws Exception {
        BroadleafGuide current = guide(5.0, "current");
        BroadleafGuide beta = guide(5.1, "beta");
        // Each guide gets its own directory holding a shot.png whose bytes are the guide's alias,
        // so the served bytes show which guide supplied the image.
        for (BroadleafGuide guide : Arrays.asList(current, beta)) {
            File directory = folder.newFolder(guide.getAlias());
            FileUtils.write(new File(directory, "guides/catalog-management/_img/shot.png"), guide.getAlias(), "UTF-8");
            guide.getRepositoryMap().put("guide", new BroadleafGitRepository());
            guide.getRepositoryMap().get("guide").setRepositoryDirectoryFile(directory);
        }
        controller.guideService = new BroadleafGuideServiceImpl(Arrays.asList(current, beta));
        MockHttpSession first = new MockHttpSession();
        // The first session opens 5.0, then a separate session opens 5.1. The image request in the
        // first session must still come from 5.0, which shows the chosen guide is held per
        // session.
        controller.getDocumentationGuidePage(request(first, ""), null, "catalog-management", "5.0");
        controller.getDocumentationGuidePage(request(new MockHttpSession(), ""), null, "catalog-management", "5.1");

        // The servlet path carries the image name after /images/ and the guide type.
        byte[] image = controller.getImage(request(first, "/images/catalog-management/shot.png"), null, null, null, "catalog-management");
        assertEquals("current", new String(image, "UTF-8"));
    }

    @Test
    public void refreshOfAGuideThatDoesNotResolveReloadsNothing() {
        controller.guideService = new BroadleafGuideServiceImpl(Collections.singletonList(guide(5.0, "current")));

        // Version 9.9 matches no guide of this type.
        ModelAndView model = controller.refreshCurrentGuide(null, null, "catalog-management", "9.9");

        // No view name is set, yet the model still carries the book list of available guide types.
        assertNull(model.getViewName());
        assertEquals(Collections.singletonList(BroadleafGuideType.CATALOG_MANGEMENT), model.getModel().get("bookList"));
    }
}
