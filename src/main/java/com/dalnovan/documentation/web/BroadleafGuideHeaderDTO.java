package com.dalnovan.documentation.web;

import java.io.Serializable;

/**
 * The document's title, its URL and its preamble as HTML. Content stays null when the document has
 * no preamble.
 */
public class BroadleafGuideHeaderDTO implements Serializable {

    public String title;
    public String link;
    public String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
