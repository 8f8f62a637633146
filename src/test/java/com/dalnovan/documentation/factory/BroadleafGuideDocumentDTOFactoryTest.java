/*
 * Checks that the factory turns a parsed AsciiDoc document into a document DTO. The DTO holds a
 * header with title, link and preamble HTML, one section DTO per level-two section, and one
 * related article per related- attribute. A null document gives a DTO with no header and an empty
 * section list.
 */
package com.dalnovan.documentation.factory;

import com.dalnovan.documentation.service.BroadleafAsciiDocService;
import com.dalnovan.documentation.web.BroadleafGuideDocumentDTO;
import com.dalnovan.documentation.web.BroadleafGuideDocumentSectionDTO;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BroadleafGuideDocumentDTOFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void documentBecomesHeaderSectionsAndRelatedArticles() throws Exception {
        BroadleafGuideDocumentDTOFactory factory = new BroadleafGuideDocumentDTOFactory();
        factory.asciiDocService = new BroadleafAsciiDocService();
        File docFile = folder.newFile("intro.adoc");
        // Header attributes give chapter Basics, section Start and url-key intro. The single
        // related- attribute becomes the one related article.
        FileUtils.write(docFile, "= Introduction\n:chapter: Basics\n:chapter-section: Start\n:url-key: intro\n"
                + ":related-some-article: /documentation/some-article\n\nThe preamble.\n\n== One\n\nFirst.\n\n== Two\n\nSecond.\n", "UTF-8");

        BroadleafGuideDocumentDTO document = factory.generateBroadleafGuideDocumentationDTO(
                factory.asciiDocService.getDocumentStructure(docFile, "basics"));

        assertEquals("Introduction", document.getHeader().getTitle());
        // The link joins chapter, chapter-section and url-key with slashes, keeping their case.
        assertEquals("Basics/Start/intro", document.getHeader().getLink());
        assertTrue(document.getHeader().getContent().contains("The preamble."));
        assertEquals(2, document.getSections().size());
        BroadleafGuideDocumentSectionDTO second = document.getSections().get(1);
        assertEquals("Two", second.getTitle());
        // _two is the id AsciiDoc generates from the title Two: an underscore followed by the
        // lower-cased title.
        assertEquals("_two", second.getId());
        assertTrue(second.getContent().contains("Second."));
        assertEquals(1, document.getRelatedArticles().size());
        // The title comes from the key after related-. Here some-article becomes Some article:
        // dashes turn into spaces and only the first letter is capitalized.
        assertEquals("Some article", document.getRelatedArticles().get(0).getTitle());
        assertEquals("/documentation/some-article", document.getRelatedArticles().get(0).getLink());
    }

    @Test
    public void missingDocumentGivesAnEmptyDocument() {
        BroadleafGuideDocumentDTO document = new BroadleafGuideDocumentDTOFactory().generateBroadleafGuideDocumentationDTO(null);

        assertNull(document.getHeader());
        assertTrue(document.getSections().isEmpty());
    }
}
