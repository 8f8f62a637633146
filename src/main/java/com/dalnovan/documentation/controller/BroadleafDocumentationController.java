package com.dalnovan.documentation.controller;

import com.dalnovan.documentation.domain.BroadleafGuide;
import com.dalnovan.documentation.domain.BroadleafGuideType;
import com.dalnovan.documentation.domain.BroadleafVersionSelector;
import com.dalnovan.documentation.factory.BroadleafGuideDocumentDTOFactory;
import com.dalnovan.documentation.service.BroadleafAsciiDocService;
import com.dalnovan.documentation.service.BroadleafGitHubService;
import com.dalnovan.documentation.service.BroadleafGuideService;
import com.dalnovan.documentation.web.BroadleafGuideDocumentDTO;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.asciidoctor.ast.DocumentHeader;
import org.asciidoctor.ast.StructuredDocument;
import org.dalnovan.common.web.controller.BroadleafAbstractController;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p>
 * Base controller for defining documentation requests.
 * <p>
 * This controller defines the placeholder methods for fulfilling all of the required documentation. Though
 * any actual annotations are left up to any implementing classes, this component holds the definition of how the
 * documentation should be generated for each view.
 * <p>
 * Implementing controllers should extend this class. The extending controller should hold the MVC annotations and
 * render the view using the BroadleafGuide implemented in each view. BroadleafGuide stores all the information about
 * the documentation, such as a list of guide sections, guide chapters which will be used by the views to build out the
 * sidebar navigation menu, allowing users to navigate through the on-line documentation.
 *
 *
 * @see com.dalnovan.documentation.domain.BroadleafGuide
 */
public class BroadleafDocumentationController extends BroadleafAbstractController {
    /**
     * Keys used in the various controller methods which require configuration.
     */
    protected String defaultDocView = "broadleaf-documentation";
    protected String defaultErrorDocView = "partial/documentation-comingSoon";

    // keys for thymeleaf model rendering
    public static final String BROADLEAF_MODEL_VERSION_SELECTOR_KEY = "versionSelector";
    public static final String BROADLEAF_MODEL_GUIDE_MENU_KEY = "guideMenu";
    public static final String BROADLEAF_MODEL_BOOK_LIST_KEY = "bookList";
    public static final String BROADLEAF_MODEL_DOC_CONTENT_KEY = "doc_content";

    //keys for thymeleaf reactive request parameters
    public static final String BROADLEAF_REQUEST_GUIDE_VERSION_KEY = "version";
    public static final String BROADLEAF_REQUEST_GUIDE_TYPE_KEY = "guide";

    //the default guide type to be rendered if no type is found
    public static final String BROADLEAF_REQUEST_DEFAULT_GUIDE_TYPE_KEY = "catalog-management";

    // Request prefixes which hint to the documentation controller to expect that the remainder of the URL
    // is a documentation request.
    public static final String BROADLEAF_DOCUMENTATION_GUIDE_REQUEST_PREFIX = "documentation";

    public static final String BROADLEAF_MODEL_BREADCRUMBS_KEY = "blDocumentationBreadcrumbs";
    public static final String BROADLEAF_MODEL_GUIDE_TYPE = "guide_type";

    @Resource(name = "blGuideService")
    protected BroadleafGuideService guideService;

    @Resource(name="blGitService")
    protected BroadleafGitHubService gitHubService;

    @Resource(name="blAsciiDocService")
    protected BroadleafAsciiDocService asciiDocService;

    @Resource(name="blGuideDocumentDTOFactory")
    protected BroadleafGuideDocumentDTOFactory guideDocumentDTOFactory;

    /**
     * Session attribute holding the current guide being rendered for that user.
     */
    public static final String BROADLEAF_SESSION_CURRENT_GUIDE_KEY = "blDocumentationCurrentGuide";


    /**
     * Serves an image of the current guide. The image name is the part of the servlet path after
     * "{imageDirKey}/". For example, "/images/k/a/b.png" with key "k" gives "a/b.png".
     */
    @ResponseBody
    public byte[] getImage(HttpServletRequest request, HttpServletResponse response, Model model, @PathVariable Map<String, String> pathVars,
                           @PathVariable("imageDirKey") String imageDirKey) throws IOException {
        // This is the guide set by the last page or refresh call of this user's session, not one
        // chosen by this request.
        BroadleafGuide guide = getCurrentGuide();

        // the image name is the part of the servlet path after the image directory key
        ArrayList<String> pathFragments = new ArrayList<String>();
        String servletPath = request.getServletPath();
        pathFragments.addAll(Arrays.asList(servletPath.trim().split("/" + imageDirKey + "/", 2)));

        // Everything after the first "/{imageDirKey}/" is the image name, even where a folder or
        // file name ends with the key.
        String imageName = pathFragments.get(1);
        // Both parts are checked before resolving so neither can leave the image folder. A
        // rejected request, or one from a session with no current guide, gets a 404 and a null body.
        if (guide == null || !isRelativeImagePath(imageDirKey) || !isRelativeImagePath(imageName)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        URI image = guide.resolveImage(imageDirKey, imageName);
        return IOUtils.toByteArray(image);
    }

    /**
     * Returns true if the given path is a relative path that does not step out of its parent folder.
     *
     * @param path the path taken from the request
     * @return whether the path stays below the folder it is resolved against
     */
    private boolean isRelativeImagePath(String path) {
        // Rejects empty and absolute paths, backslash separators, and anything with a colon, such
        // as a drive letter or URI scheme.
        if (StringUtils.isEmpty(path) || path.startsWith("/") || path.contains("\\") || path.contains(":")) {
            return false;
        }
        // Only whole ".." segments are rejected. "a/../b" fails, while "a/..b" passes.
        for (String segment : path.split("/")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reloads the resolved guide, makes it current, then renders its overview. setCurrentGuide
     * comes after the reload, so later image requests resolve against the reloaded guide. A guide
     * that does not resolve is neither reloaded nor made current.
     */
    public ModelAndView refreshCurrentGuide(HttpServletRequest request, HttpServletResponse response, @RequestParam(name=BROADLEAF_REQUEST_GUIDE_TYPE_KEY, required=true, defaultValue = BROADLEAF_REQUEST_DEFAULT_GUIDE_TYPE_KEY)String guideType, @RequestParam(name=BROADLEAF_REQUEST_GUIDE_VERSION_KEY, required=true, defaultValue = "current")String guideVersion) {
        ModelAndView model = new ModelAndView();
        // attempt to find the guide specified by the request path.
        BroadleafGuide guide = resolveRequestedGuide(guideType, guideVersion);
        if (guide != null) {
            guideService.reloadGuide(guide);

            // update the current guide rendered in the captive parts of the code
            setCurrentGuide(guide);
        }

        // setup the list of available guides for the view
        setAvailableGuideMenu(model.getModel());

        // With no guide, the model holds only the book list and no view name is set.
        if (guide != null) {
            StructuredDocument structure = null;
            try {
                structure = guideService.resolveOverviewGuide(guide);
            } catch (IOException e) {
                e.printStackTrace();
            }

            BroadleafGuideDocumentDTO broadleafGuide = guideDocumentDTOFactory.generateBroadleafGuideDocumentationDTO(structure);
            model.getModel().put(BROADLEAF_MODEL_DOC_CONTENT_KEY, broadleafGuide);

            setVersionSelector(model.getModel(), guide);
            setGuideMenu(model.getModel(), guide);

            String templatePath = getDefaultDocView();
            model.setViewName(templatePath);
            model.getModel().put(BROADLEAF_MODEL_GUIDE_TYPE, guideType);
        }
        return model;
    }

    /**
     * The guide type is always in the model and the default view is always used, even when no
     * guide resolves.
     */
    public ModelAndView getDocumentationGuidePage(HttpServletRequest request, HttpServletResponse response, String guideType, String guideVersion) {
        ModelAndView model = new ModelAndView();
        Map<String,Object> modelMap = model.getModel();
        modelMap.put(BROADLEAF_MODEL_GUIDE_TYPE, guideType);

        // attempt to find the guide specified by the request path.
        BroadleafGuide guide = resolveRequestedGuide(guideType, guideVersion);
        if (guide != null) {
            setCurrentGuide(guide);
            setVersionSelector(modelMap, guide);
            setGuideMenu(modelMap, guide);

            StructuredDocument document = null;
            try {
                // An unreadable or unknown document leaves content and breadcrumbs out of the
                // model. The menu and version selector are still set.
                document = getRequestedStructuredDocument(request, guide);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (document != null) {
                BroadleafGuideDocumentDTO broadleafGuide = guideDocumentDTOFactory.generateBroadleafGuideDocumentationDTO(document);
                modelMap.put(BROADLEAF_MODEL_DOC_CONTENT_KEY, broadleafGuide);
                setBreadCrumbNavigation(document, modelMap);
            }
        }

        String templatePath = getDefaultDocView();
        model.setViewName(templatePath);
        return model;
    }


    /**
     * Returns the overview for an empty or "overview" path. Otherwise it returns the file mapped
     * to the remaining url, or null if there is none.
     */
    protected StructuredDocument getRequestedStructuredDocument(HttpServletRequest request, BroadleafGuide guide) throws IOException {
        StructuredDocument structuredDocument = null;
        // The guide type is stripped from this lower-cased path, so the url handed to
        // getDocFileByUrl is lower case.
        String servletPath = request.getServletPath().toLowerCase();

        servletPath = stripCurrentGuidePart(servletPath, guide);

        if (isGuideOverviewRequest(servletPath)) {
            structuredDocument = guideService.resolveOverviewGuide(guide);
        } else {
            File docFile = guide.getDocFileByUrl(servletPath);
            if (docFile != null) {
                structuredDocument = asciiDocService.getDocumentStructure(docFile, guide.getType());
            }
        }

        return structuredDocument;
    }

    /**
     * Removes everything up to and including the "/{guide type}/" part of the servlet path and returns the latter
     * portion. Returns an empty string if the guide is null or the path does not contain the guide type part.
     *
     *
     * @param servletPath the requested servlet path
     * @param guide the guide whose type is stripped from the path
     * @return the remainder of the servlet path after the guide type
     */
    protected String stripCurrentGuidePart(String servletPath, BroadleafGuide guide) {
        StringBuilder builder = new StringBuilder();
        if (guide != null) {
            ArrayList<String> pathList = new ArrayList<String>();

            // For example, "/documentation/catalog-management/products/intro" splits into
            // "/documentation" and "products/intro", giving "products/intro".
            String[] parts = servletPath.split("/" + guide.getType() + "/");
            pathList.addAll(Arrays.asList(parts));
            // With no match there is a single piece, so the result is empty. An empty result is
            // later treated as an overview request.
            if (pathList.size() > 1) {
                pathList.remove(0);
                // If the type occurs more than once, the remaining pieces are joined without the
                // separator.
                for (String part: pathList)  {
                    builder.append(part);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Breadcrumbs are ordered chapter, section, sub-section. Without a header, an empty list is
     * still put in the model.
     */
    protected void setBreadCrumbNavigation(StructuredDocument broadleafGuide, Map<String,Object> model) {
        List<String> breadcrumbs = new ArrayList<>();

        DocumentHeader guideHeader = broadleafGuide.getHeader();
        if (guideHeader != null) {
            Map<String, Object> attributes = guideHeader.getAttributes();

            // always show the chapter side of the breadcrumb
            breadcrumbs.add((String)attributes.get(BroadleafAsciiDocService.getDefaultDocumentChapterKey()));

            // show the section block if the guide has a section key
            if (attributes.containsKey(BroadleafAsciiDocService.getDefaultDocumentSectionKey())) {
                breadcrumbs.add((String)attributes.get(BroadleafAsciiDocService.getDefaultDocumentSectionKey()));
            }

            // show the sub-section block if the guide has a sub-section key
            if (attributes.containsKey(BroadleafAsciiDocService.getDefaultDocumentSubSectionKey())) {
                breadcrumbs.add((String)attributes.get(BroadleafAsciiDocService.getDefaultDocumentSubSectionKey()));
            }
        }
        model.put(BROADLEAF_MODEL_BREADCRUMBS_KEY, breadcrumbs);
    }


    /**
     * Returns true if the requested url is for the guide overview, false otherwise.
     *
     * Note: If the url is empty or its first fragment is "Overview" then the url is for the guide overview.
     * @param servletPath the servlet path with the guide type part stripped
     * @return whether the request is for the guide overview
     */
    protected boolean isGuideOverviewRequest(String servletPath) {
        servletPath = servletPath.trim();
        // An empty path is an overview request. Splitting "" still yields one empty fragment, so
        // the loop below never sees an empty list.
        boolean isOverviewRequest = StringUtils.isEmpty(servletPath);

        ArrayList<String> pathFragments = new ArrayList<>();
        pathFragments.addAll(Arrays.asList(servletPath.trim().split("/")));
        ListIterator<String> iterator = pathFragments.listIterator();
        if (iterator.hasNext()) {
            String currentFragment = iterator.next();
            // Only the first fragment counts and case is ignored, so "overview/setup" is also an
            // overview request.
            if (currentFragment.equalsIgnoreCase("Overview")) {
                isOverviewRequest = true;
            }
        }

        return isOverviewRequest;
    }

    /**
     * Returns the guide that will be used to drive the processing of the requested documentation file.
     *
     * @param guideType the requested guide type
     * @param guideVersion "current", a numeric version or a version alias
     * @return the resolved guide, or null if none matches
     */
    protected BroadleafGuide resolveRequestedGuide(String guideType, String guideVersion) {
        // "current" gives the default guide for the type. A numeric string such as "5.0" is looked
        // up by version, and any other string is looked up by alias.
        BroadleafGuide guide = null;

        // The type is upper-cased before lookup, so "catalog-management" is looked up as
        // "CATALOG-MANAGEMENT".
        BroadleafGuideType broadleafGuideType = BroadleafGuideType.getInstance(guideType.toUpperCase());
        if (guideVersion.equalsIgnoreCase("current")) {
            guide = guideService.getDefaultGuideByType(broadleafGuideType);
        } else {

            try {
                // "5" and "5.0" parse to the same value and so select the same guide.
                Double broadleafGuideVersion = Double.parseDouble(guideVersion);
                guide = guideService.getGuideByTypeAndVersion(broadleafGuideType, broadleafGuideVersion);
                        } catch (NumberFormatException exception) {
                List<BroadleafGuide> guideList = guideService.getGuideByTypeAndAlias(broadleafGuideType, guideVersion);
                // An alias matching no guide or more than one guide gives null.
                if (guideList.size() == 1) {
                    guide = guideList.get(0);
                }
            }
        }
        return guide;
    }

    /**
     * Populate the model with the version selector data for the UI.
     *
     * @param model
     * @param currentGuide
     */
    private void setVersionSelector(Map<String, Object> model, BroadleafGuide currentGuide) {
        BroadleafVersionSelector broadleafVersionSelector = guideService.generateVersionSelector(currentGuide);
        model.put(BROADLEAF_MODEL_VERSION_SELECTOR_KEY, broadleafVersionSelector);
    }

    private void setGuideMenu(Map<String,Object> model, BroadleafGuide guide) {
        model.put(BROADLEAF_MODEL_GUIDE_MENU_KEY, guide.getGuideMenu());
    }

    private void setAvailableGuideMenu(Map<String,Object> model) {
        List<BroadleafGuideType> broadleafGuideTypes = guideService.getAvailableGuideTypes();
        model.put(BROADLEAF_MODEL_BOOK_LIST_KEY, broadleafGuideTypes);
    }

    /**
     * Kept in the session of the current request, so each user sees the guide that user's requests
     * set last. getImage depends on it.
     */
    public BroadleafGuide getCurrentGuide() {
        return (BroadleafGuide) RequestContextHolder.currentRequestAttributes().getAttribute(BROADLEAF_SESSION_CURRENT_GUIDE_KEY, RequestAttributes.SCOPE_SESSION);
    }

    public void setCurrentGuide(BroadleafGuide currentGuide) {
        RequestContextHolder.currentRequestAttributes().setAttribute(BROADLEAF_SESSION_CURRENT_GUIDE_KEY, currentGuide, RequestAttributes.SCOPE_SESSION);
    }

    public String getDefaultDocView() {
        return defaultDocView;
    }

    public void setDefaultDocView(String defaultDocView) {
        this.defaultDocView = defaultDocView;
    }

    public String getDefaultErrorView() {
        return defaultErrorDocView;
    }
}
