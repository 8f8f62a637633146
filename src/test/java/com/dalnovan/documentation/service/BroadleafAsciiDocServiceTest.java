/*
 * Checks three helpers. The first builds a page URL from header attributes. The second converts an
 * AsciiDoc file to a full HTML page in which the module-images attribute points at the guide's
 * image path. The third sanitizes names into lower-case, dash-separated paths.
 */
package com.dalnovan.documentation.service;

import com.dalnovan.documentation.domain.BroadleafGuide;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.asciidoctor.ast.DocumentHeader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BroadleafAsciiDocServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final BroadleafAsciiDocService service = new BroadleafAsciiDocService();

    @Test
    public void urlComesFromTheHeaderWithTheSectionUrlOverride() {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("chapter", "Catalog");
        attributes.put("chapter-section", "Product Basics");
        attributes.put("url-key", "pricing");
        // The URL is chapter/chapter-section/url-key, with values unchanged.
        assertEquals("Catalog/Product Basics/pricing",
                service.getDocumentHeaderURL(DocumentHeader.createDocumentHeader(null, "Pricing", attributes)));

        // When chapter-section-url is present, it takes the place of the section title in the URL.
        attributes.put("chapter-section-url", "products");
        assertEquals("Catalog/products/pricing",
                service.getDocumentHeaderURL(DocumentHeader.createDocumentHeader(null, "Pricing", attributes)));
    }

    @Test
    public void documentConvertsToAPageWithTheGuideImagePath() throws Exception {
        File docFile = folder.newFile("page.adoc");
        // module-images resolves to /images/ plus the guide type, so screen.png becomes
        // /images/catalog-management/screen.png.
        FileUtils.write(docFile, "= Page\n\n== Screen\n\nimage::{module-images}screen.png[Screen]\n", "UTF-8");
        BroadleafGuide guide = new BroadleafGuide();
        guide.setType("catalog-management");

        String html = service.getConvertedAsciiContent(docFile, guide);

        // The output is a whole HTML page, not just its body.
        assertTrue(html.contains("<html"));
        assertTrue(html.contains("<h1>Page</h1>"));
        assertTrue(html.contains("src=\"/images/catalog-management/screen.png\""));
    }

    @Test
    public void sanitizedNamesAreLowerCaseWithDashesAndNoExtension() {
        // The leading slash and the .adoc extension are dropped, spaces become dashes and letters
        // become lower case. Inner slashes are kept.
        assertEquals("getting-started", BroadleafGuide.sanitizeString("/Getting Started.adoc"));
        assertEquals("basics/getting-started/intro", BroadleafGuide.sanitizeString("Basics/Getting Started/intro"));
    }
}
