/*
 * Represents one chapter of a guide menu: a display name, a URL segment, a sort order and its
 * sections, kept in an insertion-ordered map keyed by title. Chapters sort by order and then by
 * trimmed display name. Sorting a chapter reorders its sections, and each section's subsections,
 * in place.
 */
package com.dalnovan.documentation.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.asciidoctor.ast.DocumentHeader;

public class BroadleafChapter implements Serializable, Comparable<BroadleafChapter> {

    protected String urlSection;
    protected String displayName;
    /**
     * Chapters without an explicit order default to the maximum, so they sort after all ordered
     * chapters.
     */
    protected Integer order = Integer.MAX_VALUE;
    /**
     * A LinkedHashMap, so iteration follows the order in which sections were put, which
     * sortChapter relies on.
     */
    protected HashMap<String, BroadleafSection> sectionMap = new LinkedHashMap<String, BroadleafSection>();

    public BroadleafChapter() {
        
    }

    public BroadleafChapter(DocumentHeader documentHeader) {
        
    }

    public String getUrlSection() {
        return urlSection;
    }

    public void setUrlSection(String name) {
        this.urlSection = name;
    }

    public HashMap<String, BroadleafSection> getSectionMap() {
        return sectionMap;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSectionMap(HashMap<String, BroadleafSection> sectionMap) {
        this.sectionMap = sectionMap;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void addSection(DocumentHeader documentHeader) {
        
    }

    /**
     * Sorts both chapters' contents as a side effect before comparing, and displayName must be
     * non-null when the two orders are equal. Example: orders 1 and 3 give a negative result,
     * while two chapters at the default compare " Intro" against "Setup" as "Intro" and "Setup".
     */
    @Override
    public int compareTo(BroadleafChapter o) {
        sortChapter();
        o.sortChapter();

        int result;
        if(Objects.equals(this.order, o.order)) {
            result = this.displayName.trim().compareTo(o.displayName.trim());
        } else{
            result = this.order.compareTo(o.order);
        }
        return result;
    }

    public void sortChapter(){
        List<BroadleafSection> sortedSection = new ArrayList<BroadleafSection>();
        sortedSection.addAll(this.sectionMap.values());
        Collections.sort(sortedSection);

        // Rebuilds the map so that its insertion order matches the sorted order. Sections sharing
        // a title collapse to one entry, with the later section replacing the earlier one at the
        // first position.
        this.sectionMap = new LinkedHashMap<String, BroadleafSection>();
        for(BroadleafSection section: sortedSection){
            section.sortSubSections();
            this.sectionMap.put(section.getTitle(), section);
        }
    }
}
