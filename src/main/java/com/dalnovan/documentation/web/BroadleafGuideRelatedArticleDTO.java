package com.dalnovan.documentation.web;

import java.io.Serializable;

/**
 * A related article named in a document header: the title taken from the attribute key and the
 * link from its value.
 */
public class BroadleafGuideRelatedArticleDTO implements Serializable {

    public String title;
    public String link;

    public BroadleafGuideRelatedArticleDTO(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
