/*
 * Builds the view DTO for one parsed AsciiDoc guide page from its structured document.
 * generateBroadleafGuideDocumentationDTO fills the DTO in three independent passes: a header (page
 * title, a link from asciiDocService, and the first preamble's content), one section DTO per
 * "section" part, and one related-article DTO per header attribute whose key contains "related". A
 * null document yields an empty DTO rather than null. The injected service is used only to build
 * the header link.
 */
package com.dalnovan.documentation.factory;

import com.dalnovan.documentation.service.BroadleafAsciiDocService;
import com.dalnovan.documentation.web.BroadleafGuideDocumentDTO;
import com.dalnovan.documentation.web.BroadleafGuideDocumentSectionDTO;
import com.dalnovan.documentation.web.BroadleafGuideHeaderDTO;
import com.dalnovan.documentation.web.BroadleafGuideRelatedArticleDTO;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.asciidoctor.ast.ContentPart;
import org.asciidoctor.ast.DocumentHeader;
import org.asciidoctor.ast.StructuredDocument;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name other components use to inject this factory.
 */
@Service("blGuideDocumentDTOFactory")
public class BroadleafGuideDocumentDTOFactory implements Serializable {

    /**
     * Injected by bean name; it supplies the "chapter/section/url-key" link for the header.
     */
    @Resource(name = "blAsciiDocService")
    protected BroadleafAsciiDocService asciiDocService;

    /**
     * Given an {@link StructuredDocument}, generates a DTO that can be used to display
     * the document data in the view.
     *
     * @param structuredDocument
     * @return BroadleafGuideDocumentDTO
     */
    public BroadleafGuideDocumentDTO generateBroadleafGuideDocumentationDTO(StructuredDocument structuredDocument) {
        // Created before the null check, so callers always receive a DTO, empty when there is no
        // document.
        BroadleafGuideDocumentDTO documentDTO = new BroadleafGuideDocumentDTO();
        if (structuredDocument != null) {
            generateGuideHeaderDTOForDocument(documentDTO, structuredDocument);
            addDocumentationSectionsForDocument(documentDTO, structuredDocument);
            addRelatedArticlesForDocument(documentDTO, structuredDocument);
        }
        return documentDTO;
    }

    protected void addRelatedArticlesForDocument(BroadleafGuideDocumentDTO documentDTO,
            StructuredDocument structuredDocument) {
        DocumentHeader documentHeader = structuredDocument.getHeader();
        // Scans every header attribute, so related articles appear in the header map's iteration
        // order.
        for (Map.Entry<String, Object> entry : documentHeader.getAttributes().entrySet()) {
            // This is a substring test, not a prefix test: a key with "related" anywhere in it is
            // treated as a related-article entry.
            if (entry.getKey().contains("related")) {
                String title = parseRelatedArticleTitleString(entry.getKey());
                // The attribute value is used unchanged as the link; it is cast, so it must be a
                // String.
                String link = (String) entry.getValue();
                documentDTO.getRelatedArticles().add(
                        new BroadleafGuideRelatedArticleDTO(title, link)
                );
            }
        }
    }

    protected void generateGuideHeaderDTOForDocument(BroadleafGuideDocumentDTO documentDTO,
                                                     StructuredDocument structuredDocument) {
        BroadleafGuideHeaderDTO headerDTO = generateGuideHeaderDTO(structuredDocument);
        documentDTO.setHeader(headerDTO);
    }

    protected BroadleafGuideHeaderDTO generateGuideHeaderDTO(StructuredDocument structuredDocument) {
        BroadleafGuideHeaderDTO headerDTO = new BroadleafGuideHeaderDTO();

        String title = structuredDocument.getHeader().getPageTitle();
        headerDTO.setTitle(title);

        // The link is built only from header attributes, in the form
        // chapter/section-or-section-url/url-key.
        String link = asciiDocService.getDocumentHeaderURL(structuredDocument.getHeader());
        headerDTO.setLink(link);

        ContentPart preamble = getPreamble(structuredDocument);
        // When the document has no preamble part, the header content stays unset.
        if (preamble != null) {
            headerDTO.setContent(preamble.getContent());
        }

        return headerDTO;
    }

    protected void addDocumentationSectionsForDocument(BroadleafGuideDocumentDTO documentDTO,
                                                       StructuredDocument structuredDocument) {
        // Each section part becomes one DTO, appended in the order the parts come back from the
        // document.
        for (ContentPart contentPart : structuredDocument.getPartsByContext("section")) {
            BroadleafGuideDocumentSectionDTO sectionDTO = generateGuideDocumentationSection(contentPart);
            documentDTO.getSections().add(sectionDTO);
        }
    }

    protected BroadleafGuideDocumentSectionDTO generateGuideDocumentationSection(ContentPart contentPart) {
        BroadleafGuideDocumentSectionDTO documentSectionDTO = new BroadleafGuideDocumentSectionDTO();

        documentSectionDTO.setTitle(contentPart.getTitle());

        String id = contentPart.getId();
        documentSectionDTO.setId(id);

        String content = contentPart.getContent();
        documentSectionDTO.setContent(content);

        return documentSectionDTO;
    }

    protected ContentPart getPreamble(StructuredDocument document) {
        ContentPart preamble = null;
        // If several preamble parts exist, only the first is used; an empty or null list gives
        // null.
        List<ContentPart> partList = document.getPartsByContext("preamble");
        if (CollectionUtils.isNotEmpty(partList)) {
            preamble = partList.get(0);
        }
        return preamble;
    }

    /**
     * Turns an attribute key such as "related-some-article" into a title like "Some article".
     *
     * @param key
     * @return the title
     */
    protected String parseRelatedArticleTitleString(String key) {
        String relatedkey = "related";
        // The title starts one character past the end of "related", which skips the separator. For
        // "related-some-article", indexOf gives 0 and startPos is 0 + 7 + 1 = 8, so the substring
        // is "some-article".
        int startPos = key.indexOf(relatedkey) + relatedkey.length() + 1;

        String title = key.substring(startPos);
        // Every hyphen becomes a space, so "some-article" becomes "some article".
        title = title.replace("-", " ");
        // Only the first character is upper-cased, which gives "Some article".
        title = StringUtils.capitalize(title);
        return title;
    }
}
