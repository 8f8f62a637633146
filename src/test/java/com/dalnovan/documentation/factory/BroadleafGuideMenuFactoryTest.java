/*
 * Checks how the menu factory groups document headers into chapters, sections and sub-sections,
 * and how it orders each level. menuOf wraps the headers in a guide whose getAllDocumentHeaders
 * returns them directly, so no files or repository are involved. The factory's asciiDocService is
 * set once for the class to a real BroadleafAsciiDocService.
 */
package com.dalnovan.documentation.factory;

import com.dalnovan.documentation.domain.BroadleafChapter;
import com.dalnovan.documentation.domain.BroadleafGuide;
import com.dalnovan.documentation.domain.BroadleafGuideMenu;
import com.dalnovan.documentation.domain.BroadleafSection;
import com.dalnovan.documentation.service.BroadleafAsciiDocService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.asciidoctor.ast.DocumentHeader;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BroadleafGuideMenuFactoryTest {

    private static BroadleafGuideMenuFactory factory = new BroadleafGuideMenuFactory();

    @BeforeClass
    public static void setUp() {
        factory.asciiDocService = new BroadleafAsciiDocService();
    }

    /**
     * Builds a header titled Page from key/value pairs, which must come in even count.
     */
    private static DocumentHeader header(String... attributePairs) {
        Map<String, Object> attributes = new HashMap<>();
        for (int i = 0; i < attributePairs.length; i += 2) {
            attributes.put(attributePairs[i], attributePairs[i + 1]);
        }
        // url-key is page followed by the number of attributes before it is added. For example,
        // two pairs give page2, so headers with equal pair counts share a url-key.
        attributes.put("url-key", "page" + attributes.size());
        return DocumentHeader.createDocumentHeader(null, "Page", attributes);
    }

    private static BroadleafGuideMenu menuOf(DocumentHeader... headers) {
        // Only getAllDocumentHeaders is overridden. Everything else is the plain guide.
        BroadleafGuide guide = new BroadleafGuide() {
            @Override
            public List<DocumentHeader> getAllDocumentHeaders() {
                return Arrays.asList(headers);
            }
        };
        return factory.createGuideMenuByGuide(guide);
    }

    private static List<String> titles(Iterable<BroadleafSection> sections) {
        List<String> titles = new ArrayList<>();
        for (BroadleafSection section : sections) {
            titles.add(section.getTitle());
        }
        return titles;
    }

    @Test
    public void chaptersAreOrderedWithBasicsFirstAndUnorderedLast() {
        // Basics comes first even with chapter-order 9. Ordered chapters follow by number, Beta at
        // 1 and then Alpha at 2, and " 1 " is accepted despite its spaces. Zeta has no order and
        // comes last. The header without a chapter adds no chapter key.
        BroadleafGuideMenu menu = menuOf(
                header("chapter-section", "No chapter"),
                header("chapter", "Zeta", "chapter-section", "Z"),
                header("chapter", "Alpha", "chapter-order", "2", "chapter-section", "A"),
                header("chapter", "Beta", "chapter-order", " 1 ", "chapter-section", "B"),
                header("chapter", "Basics", "chapter-order", "9", "chapter-section", "Start"));

        assertEquals(Arrays.asList("Basics", "Beta", "Alpha", "Zeta"), new ArrayList<>(menu.getChapterMap().keySet()));
        // Basics holds only its one section, Start.
        assertEquals(Arrays.asList("Start"), titles(menu.getChapterMap().get("Basics").getSectionMap().values()));
    }

    @Test
    public void sectionsAndSubSectionsFollowTheirOrders() {
        // First, with section-order 1, leads. Later follows even though one of its headers says 0
        // and another says 3, so that 0 does not move it ahead. Unordered has no order and comes
        // last. Within Later, sub-sections go by sub-section-order, First sub at 1 and Second at
        // 2, and Third, which has none, follows them.
        BroadleafGuideMenu menu = menuOf(
                header("chapter", "Alpha", "chapter-section", "Later"),
                header("chapter", "Alpha", "chapter-section", "Unordered"),
                header("chapter", "Alpha", "chapter-section", "First", "section-order", "1"),
                header("chapter", "Alpha", "chapter-section", "Later", "section-order", "3", "sub-section", "Second", "sub-section-order", "2"),
                header("chapter", "Alpha", "chapter-section", "Later", "section-order", "0", "sub-section", "Third"),
                header("chapter", "Alpha", "chapter-section", "Later", "sub-section", "First sub", "sub-section-order", "1"));

        BroadleafChapter chapter = menu.getChapterMap().get("Alpha");
        assertEquals(Arrays.asList("First", "Later", "Unordered"), titles(chapter.getSectionMap().values()));
        assertEquals(Arrays.asList("First sub", "Second", "Third"), titles(chapter.getSectionMap().get("Later").getSubSections()));
    }
}
