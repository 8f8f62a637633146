package com.dalnovan.documentation.factory;

import com.dalnovan.documentation.domain.BroadleafChapter;
import com.dalnovan.documentation.domain.BroadleafGuide;
import com.dalnovan.documentation.domain.BroadleafGuideMenu;
import com.dalnovan.documentation.domain.BroadleafSection;
import com.dalnovan.documentation.service.BroadleafAsciiDocService;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.asciidoctor.ast.DocumentHeader;
import org.springframework.stereotype.Service;

@Service("blGuideMenuFactory")
public class BroadleafGuideMenuFactory implements Serializable {

    public static final String BASIC_CHAPTER_NAME = "Basics";

    public static final String OVERVIEW_CHAPTER_NAME = "Overview";

    /**
     * Both built-in orders are negative. They sit below any non-negative chapter-order from
     * headers and far below the Integer.MAX_VALUE default.
     */
    protected static final int DEFAULT_OVERVIEW_CHAPTER_ORDER = -2;

    protected static final int DEFAULT_BASIC_CHAPTER_ORDER = -1;

    @Resource(name = "blAsciiDocService")
    protected BroadleafAsciiDocService asciiDocService;

    /**
     * Based on the {@link DocumentHeader}s for the passed in {@link BroadleafGuide}, generates a
     * {@link BroadleafGuideMenu}. Each menu item will be ordered based on either the generated order or some override
     * that the user has passed in when using {@link BroadleafAsciiDocService#getDefaultDocumentChapterOrderKey()} or
     * {@link BroadleafAsciiDocService#getDefaultDocumentSectionOrderKey()}.
     *
     * @param guide
     * @return BroadleafGuideMenu
     */
    public BroadleafGuideMenu createGuideMenuByGuide(BroadleafGuide guide) {
        // This overload always creates the "Basics" chapter.
        return createGuideMenuByGuide(guide, true);
    }

    /**
     * Based on the {@link DocumentHeader}s for the passed in {@link BroadleafGuide}, generates a
     * {@link BroadleafGuideMenu}. Each menu item will be ordered based on either the generated order or some override
     * that the user has passed in when using {@link BroadleafAsciiDocService#getDefaultDocumentChapterOrderKey()} or
     * {@link BroadleafAsciiDocService#getDefaultDocumentSectionOrderKey()}.
     *
     * @param guide
     * @param hasBasicChapter
     * @return BroadleafGuideMenu
     */
    public BroadleafGuideMenu createGuideMenuByGuide(BroadleafGuide guide, boolean hasBasicChapter) {
        List<DocumentHeader> documentHeaders = guide.getAllDocumentHeaders();
        BroadleafGuideMenu broadleafGuideMenu = new BroadleafGuideMenu();
        Map<String, BroadleafChapter> chapterMap = broadleafGuideMenu.getChapterMap();

        // The Basics chapter starts with no sections and order -1. Headers naming chapter "Basics"
        // land in it through addSectionToChapter, so their chapter-order is never read.
        if (hasBasicChapter) {
            BroadleafChapter chapter = generateChapterByNameAndOrder(BASIC_CHAPTER_NAME, getDefaultBasicChapterOrder());
            chapterMap.put(BASIC_CHAPTER_NAME, chapter);
        }

        for (DocumentHeader documentHeader : documentHeaders) {
            String chapterName = (String) documentHeader.getAttributes().get(
                    BroadleafAsciiDocService.getDefaultDocumentChapterKey());
            // Headers with a missing or blank chapter attribute are left out of the menu entirely.
            if (StringUtils.isNotBlank(chapterName)) {
                // A chapter's order comes only from the header that first creates it. A
                // chapter-order on later headers of the same chapter is ignored.
                if (chapterMap.containsKey(chapterName)) {
                    BroadleafChapter chapter = chapterMap.get(chapterName);
                    addSectionToChapter(chapter, documentHeader);
                } else {
                    BroadleafChapter chapter = generateChapter(documentHeader);
                    chapterMap.put(chapterName, chapter);
                }
            }
        }

        // Sorting happens once, after every header is placed, because later headers can still fill
        // in section orders.
        broadleafGuideMenu.sortMenuChapters();

        return broadleafGuideMenu;
    }

    /**
     * Generates a {@link BroadleafChapter} from a {@link DocumentHeader}
     *
     * @param documentHeader
     * @return BroadleafChapter
     */
    protected BroadleafChapter generateChapter(DocumentHeader documentHeader) {
        String chapterName = (String) documentHeader.getAttributes().get(
                BroadleafAsciiDocService.getDefaultDocumentChapterKey()
        );
        // Unboxing here is safe because getOrderFromHeader never returns null.
        int chapterOrder = getOrderFromHeader(documentHeader, BroadleafAsciiDocService.getDefaultDocumentChapterOrderKey());
        BroadleafChapter chapter = generateChapterByNameAndOrder(chapterName, chapterOrder);
        addSectionToChapter(chapter, documentHeader);
        return chapter;
    }

    /**
     * Generates a {@link BroadleafChapter} from the arguments.
     * @param chapterName
     * @param chapterOrder
     * @return
     */
    protected BroadleafChapter generateChapterByNameAndOrder(String chapterName, int chapterOrder) {
        BroadleafChapter chapter = new BroadleafChapter();
        chapter.setDisplayName(chapterName);
        // The raw chapter name doubles as the URL segment, unchanged.
        chapter.setUrlSection(chapterName);
        chapter.setOrder(chapterOrder);
        return chapter;
    }

    /**
     * Adds a {@link BroadleafSection} to the {@link BroadleafChapter}. If the section already exists, adds the sub
     * section to the existing section.
     *
     * @param chapter
     * @param documentHeader
     */
    protected void addSectionToChapter(BroadleafChapter chapter, DocumentHeader documentHeader) {
        String sectionName = (String) documentHeader.getAttributes().get(
                BroadleafAsciiDocService.getDefaultDocumentSectionKey()
        );
        Map<String, BroadleafSection> sectionMap = chapter.getSectionMap();
        if (sectionMap.containsKey(sectionName)) {
            BroadleafSection section = sectionMap.get(sectionName);
            // Unlike generateSection, this adds a sub section without checking
            // determineIsSubSection. A header without a sub-section attribute therefore adds an
            // entry whose title is null.
            BroadleafSection subSection = generateSubSection(documentHeader);
            // Integer.MAX_VALUE marks a section whose earlier headers gave no section-order. The
            // first later header that has one supplies it; after that, further values are ignored.
            if (section.getSectionOrder() == Integer.MAX_VALUE) {
                Integer sectionOrder = getOrderFromHeader(documentHeader, BroadleafAsciiDocService.getDefaultDocumentSectionOrderKey());
                section.setSectionOrder(sectionOrder);
            }
            section.addSubSection(subSection);
        } else {
            // A new section takes its URL and title from the first header that names it.
            BroadleafSection section = generateSection(documentHeader);
            sectionMap.put(sectionName, section);
        }
    }

    /**
     * Generates a {@link BroadleafSection} from the {@link DocumentHeader}. Will add a sub section if necessary.
     *
     * @param documentHeader
     * @return BroadleafSection
     */
    protected BroadleafSection generateSection(DocumentHeader documentHeader) {
        BroadleafSection section = new BroadleafSection();
        String rawUrl = asciiDocService.getDocumentHeaderURL(documentHeader);
        section.setUrl(rawUrl);
        String title = (String) documentHeader.getAttributes().get(
                BroadleafAsciiDocService.getDefaultDocumentSectionKey()
        );
        section.setTitle(title);
        boolean isSubSection = determineIsSubSection(documentHeader);
        if (isSubSection) {
            BroadleafSection subSection = generateSubSection(documentHeader);
            section.addSubSection(subSection);
        }

        int sectionOrder = getOrderFromHeader(documentHeader,
                BroadleafAsciiDocService.getDefaultDocumentSectionOrderKey());
        section.setSectionOrder(sectionOrder);

        return section;
    }

    /**
     * Determines whether the {@link DocumentHeader} has a sub section attribute.
     *
     * @param documentHeader
     * @return
     */
    protected boolean determineIsSubSection(DocumentHeader documentHeader) {
        // The presence of the key alone decides this, even when its value is blank.
        return documentHeader.getAttributes().containsKey(
                BroadleafAsciiDocService.getDefaultDocumentSubSectionKey()
        );
    }

    /**
     * Generates a {@link BroadleafSection} from a {@link DocumentHeader} that represents the sub section attribute.
     *
     * @param documentHeader
     * @return BroadleafSection
     */
    protected BroadleafSection generateSubSection(DocumentHeader documentHeader) {
        BroadleafSection subSection = new BroadleafSection();
        String subSectionName = (String) documentHeader.getAttributes().get(
                BroadleafAsciiDocService.getDefaultDocumentSubSectionKey());
        String url = asciiDocService.getDocumentHeaderURL(documentHeader);
        subSection.setTitle(subSectionName);
        subSection.setUrl(url);
        Integer subSectionOrder = getOrderFromHeader(documentHeader,
                BroadleafAsciiDocService.getDefaultDocumentSubSectionOrderKey());
        subSection.setSubSectionOrder(subSectionOrder);
        return subSection;
    }

    public static String getBasicChapterName() {
        return BASIC_CHAPTER_NAME;
    }

    public static String getOverviewChapterName() {
        return OVERVIEW_CHAPTER_NAME;
    }

    public static int getDefaultOverviewChapterOrder() {
        return DEFAULT_OVERVIEW_CHAPTER_ORDER;
    }

    public static int getDefaultBasicChapterOrder() {
        return DEFAULT_BASIC_CHAPTER_ORDER;
    }

    /**
     * Returns the order from the {@link DocumentHeader} for the passed in order key. If the key isn't present in
     * the {@link DocumentHeader}, returns {@link Integer#MAX_VALUE} so that the order value gets pushed to the end
     * of whatever section we're using it in.
     *
     * @param documentHeader
     * @param orderKey
     * @return
     */
    private static Integer getOrderFromHeader(DocumentHeader documentHeader, String orderKey) {
        // A missing key gives Integer.MAX_VALUE. A present value must be a String. Surrounding
        // spaces are trimmed, so " 3 " gives 3, while a non-numeric value throws
        // NumberFormatException.
        Integer value = Integer.MAX_VALUE;
        if (documentHeader.getAttributes().containsKey(orderKey)) {
            String rawValue = (String) documentHeader.getAttributes().get(orderKey);
            value = Integer.parseInt(rawValue.trim());
        }
        return value;
    }
}
