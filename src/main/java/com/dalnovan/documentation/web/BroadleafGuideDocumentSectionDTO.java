package com.dalnovan.documentation.web;

import java.io.Serializable;

/**
 * One section of a document: its title, its anchor id and its content as HTML.
 */
public class BroadleafGuideDocumentSectionDTO implements Serializable {

    public String title;
    public String id;
    public String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
