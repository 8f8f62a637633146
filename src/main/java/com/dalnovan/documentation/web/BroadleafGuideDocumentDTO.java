/*
 * Holds one guide document as a header plus lists of sections and related articles, reachable both
 * as public fields and through getter/setter pairs.
 */
package com.dalnovan.documentation.web;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BroadleafGuideDocumentDTO implements Serializable {

    public static final String RELATED_ARTICLE_ATTR_PREFIX = "related";

    public BroadleafGuideHeaderDTO header;
    /**
     * Starts empty, so getSections returns a non-null list until setSections replaces it.
     */
    public List<BroadleafGuideDocumentSectionDTO> sections = new ArrayList<BroadleafGuideDocumentSectionDTO>();
    /**
     * Same empty-list default as sections.
     */
    public List<BroadleafGuideRelatedArticleDTO> relatedArticles = new ArrayList<BroadleafGuideRelatedArticleDTO>();

    public BroadleafGuideHeaderDTO getHeader() {
        return header;
    }

    public void setHeader(BroadleafGuideHeaderDTO header) {
        this.header = header;
    }

    public List<BroadleafGuideDocumentSectionDTO> getSections() {
        return sections;
    }

    /**
     * Keeps the caller's list reference, so the caller's later changes show here; null is
     * accepted.
     */
    public void setSections(List<BroadleafGuideDocumentSectionDTO> sections) {
        this.sections = sections;
    }

    public List<BroadleafGuideRelatedArticleDTO> getRelatedArticles() {
        return relatedArticles;
    }

    public void setRelatedArticles(List<BroadleafGuideRelatedArticleDTO> relatedArticles) {
        this.relatedArticles = relatedArticles;
    }
}
