package com.dalnovan.documentation.demo;

import com.dalnovan.documentation.controller.BroadleafDocumentationController;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class BroadleafDocumentationControllerDemoImpl extends BroadleafDocumentationController {

    /**
     * Type and version are fixed, and "5.0" is parsed as a number, so if the service finds no
     * guide for that type and version, nothing is reloaded or made current.
     */
    @RequestMapping(value = "/documentation/refresh", method = RequestMethod.GET)
    protected ModelAndView refreshGuide(HttpServletRequest request, HttpServletResponse response, Model model) throws Exception {
        return super.refreshCurrentGuide(request, response, "catalog-management", "5.0");
    }

    /**
     * With no query parameters the default type at its current version is used, and the base class
     * picks the document from the servlet path.
     */
    @RequestMapping(value = {"/documentation/catalog-management/**"})
    public ModelAndView getCatalogManagementGuideDocument(HttpServletRequest request, HttpServletResponse response,
                                              @RequestParam(value = BROADLEAF_REQUEST_GUIDE_TYPE_KEY, required = true, defaultValue = BROADLEAF_REQUEST_DEFAULT_GUIDE_TYPE_KEY) String guideType,
                                              @RequestParam(name = BROADLEAF_REQUEST_GUIDE_VERSION_KEY, required = true, defaultValue = "current") String guideVersion,

                                              Model model) throws IOException {

        return  super.getDocumentationGuidePage(request, response, guideType, guideVersion);
    }

    @Override
    @ResponseBody
    @RequestMapping(value = {"/images/{imageDirKey}/**"},
                    method = RequestMethod.GET,
                    produces = MediaType.IMAGE_PNG_VALUE)
    public byte[] getImage(HttpServletRequest request, HttpServletResponse response, Model model, @PathVariable Map<String, String> pathVars,
                           @PathVariable("imageDirKey") String imageDirKey) throws IOException {
        return super.getImage(request, response, model, pathVars, imageDirKey);
    }


    @Override
    public String getDefaultDocView() {
        return "broadleaf-documentation";
    }
}
