/*
 * Holds a guide's menu as chapters keyed by URL section and puts them into display order on
 * request.
 */
package com.dalnovan.documentation.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BroadleafGuideMenu implements Serializable {


    protected Map<String, BroadleafChapter> chapterMap = new LinkedHashMap<String, BroadleafChapter>();

    /**
     * Sorts chapters by order and then by display name, and rebuilds the map in that order;
     * chapters sharing a URL section collapse to one entry. With a single chapter compareTo never
     * runs, so the sortChapter call here is what sorts its sections.
     */
    public void sortMenuChapters(){
        List<BroadleafChapter> chapterList = new ArrayList<BroadleafChapter>();
        chapterList.addAll(this.chapterMap.values());
        Collections.sort(chapterList);

        this.chapterMap = new LinkedHashMap<String, BroadleafChapter>();
        for(BroadleafChapter broadleafChapter: chapterList){
            this.chapterMap.put(broadleafChapter.getUrlSection(), broadleafChapter);
            broadleafChapter.sortChapter();
        }
    }

    public Map<String, BroadleafChapter> getChapterMap() {
        return chapterMap;
    }

    public void setChapterMap(Map<String, BroadleafChapter> chapterMap) {
        this.chapterMap = chapterMap;
    }

}
