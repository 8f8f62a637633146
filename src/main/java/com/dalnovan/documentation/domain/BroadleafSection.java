/*
 * Models a menu section that can carry subsections, with separate orders for placing it among
 * sections and among subsections. Sections compare by section order only, while subsections use a
 * comparator that orders by subsection order and breaks ties by trimmed title. Several accessors
 * sort the subsection list in place as a side effect.
 */
package com.dalnovan.documentation.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BroadleafSection implements Serializable, Comparable<BroadleafSection> {

    protected String title;
    protected String url;
    /**
     * Both orders default to the maximum, so unordered entries sort after ordered ones.
     */
    protected Integer subSectionOrder = Integer.MAX_VALUE;
    protected Integer sectionOrder = Integer.MAX_VALUE;
    protected boolean hasSubSection = false;
    protected List<BroadleafSection> subSections = new ArrayList<BroadleafSection>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // Stores the normalised form, so url must be non-null, and "/Getting Started.adoc" is kept
        // as "getting-started".
        this.url = BroadleafGuide.sanitizeString(url);
    }

    public List<BroadleafSection> getSubSections() {
        // Sorts in place on every read, so callers receive the live list in sorted order and can
        // change it.
        Collections.sort(subSections, new BroadleafSubSectionComparator());
        return subSections;
    }

    public void setSubSections(List<BroadleafSection> subSections) {
        this.subSections = subSections;
    }

    public boolean getHasSubSection() {
        return hasSubSection;
    }

    public void setHasSubSection(boolean hasSubSection) {
        this.hasSubSection = hasSubSection;
    }

    public Integer getSubSectionOrder() {
        return subSectionOrder;
    }

    public void setSubSectionOrder(Integer subSectionOrder) {
        this.subSectionOrder = subSectionOrder;
    }

    public Integer getSectionOrder() {
        return sectionOrder;
    }

    public void setSectionOrder(Integer sectionOrder) {
        this.sectionOrder = sectionOrder;
    }

    public void addSubSection(final BroadleafSection subSection) {
        setHasSubSection(true);
        // Adds through the sorted live list, so the new entry sits at the end until the next sort.
        getSubSections().add(subSection);
    }

    @Override
    public int compareTo(BroadleafSection o) {
        this.sortSubSections();
        o.sortSubSections();

        // Equal section orders compare as 0, so sorting keeps such sections in their previous
        // order, since Collections.sort is stable.
        return this.sectionOrder.compareTo(o.sectionOrder);
    }

    public void sortSubSections(){
        Collections.sort(this.subSections, new BroadleafSubSectionComparator());
    }

    public static class BroadleafSubSectionComparator implements Comparator<BroadleafSection>{
        @Override
        public int compare(BroadleafSection o1, BroadleafSection o2) {
            Integer order1 = o1.subSectionOrder;
            Integer order2 = o2.subSectionOrder;

            int result;

            // Compares unboxed values, so both orders must be non-null. Example: orders 2 and the
            // default put 2 first, while two subsections at the default compare by trimmed title.
            if(order1.intValue() == order2.intValue()) {
                result = o1.getTitle().trim().compareTo(o2.getTitle().trim());
            }else{
                result = order1.compareTo(order2);
            }
            return result;
        }
    }
}
