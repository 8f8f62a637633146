/*
 * Describes one versioned documentation guide and resolves its content. It maps request URLs to
 * AsciiDoc files, reads the headers of those files through the injected AsciiDoc service, and
 * looks up images inside the guide's local Git repository directories. The repository map and the
 * URL map must be filled, and each repository's directory set, before the lookup methods are used.
 * sanitizeString is shared with BroadleafSection to normalise URL segments.
 */
package com.dalnovan.documentation.domain;

import com.dalnovan.documentation.service.BroadleafAsciiDocService;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.apache.commons.lang3.ArrayUtils;
import org.asciidoctor.ast.DocumentHeader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.stereotype.Component;

@Component
public class BroadleafGuide implements Serializable{

    public static final String BROADLEAF_REQUEST_DEFAULT_GUIDE_VERSION_KEY = "current";

    protected String type;
    protected Double version;
    protected String alias;
    /**
     * A concurrent map, so the order in which resolveImage searches repositories is not the order
     * in which entries were added.
     */
    protected Map<String, BroadleafGitRepository> repositoryMap = new ConcurrentHashMap<String, BroadleafGitRepository>();
    /**
     * Insertion-ordered, which fixes the order of the headers returned by getAllDocumentHeaders.
     */
    protected HashMap<String, File> urlFileMap = new LinkedHashMap<String, File>();
    protected HashMap<String, String> imageDirectoryPathMap = new LinkedHashMap<String, String>();
    /**
     * Null until a menu is set.
     */
    protected BroadleafGuideMenu guideMenu = null;

    /**
     * Injected only when the guide is created by the Spring container; on an instance made with
     * new it stays null and getAllDocumentHeaders fails.
     */
    @Resource(name = "blAsciiDocService")
    protected BroadleafAsciiDocService asciiDocService;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getVersion() {
        return version;
    }

    public void setVersion(Double version) {
        this.version = version;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public HashMap<String, File> getUrlFileMap() {
        return urlFileMap;
    }

    public void setUrlFileMap(HashMap<String, File> urlFileMap) {
        this.urlFileMap = urlFileMap;
    }

    public BroadleafGuideMenu getGuideMenu() {
        return guideMenu;
    }

    public void setGuideMenu(BroadleafGuideMenu guideMenu) {
        this.guideMenu = guideMenu;
    }

    public void setImageDirectoryPathMap(HashMap<String, String> imageDirectoryPathMap) {
        this.imageDirectoryPathMap = imageDirectoryPathMap;
    }

    public Map<String, BroadleafGitRepository> getRepositoryMap() {
        return repositoryMap;
    }

    public void setRepositoryMap(Map<String, BroadleafGitRepository> repositoryMap) {
        this.repositoryMap = repositoryMap;
    }

    /**
     * Returns null when no file is mapped to the URL.
     */
    public File getDocFileByUrl(String url) {
        File docFile = null;
        if (this.urlFileMap.containsKey(url)) {
            docFile = this.urlFileMap.get(url);
        }

        return docFile;
    }

    public List<DocumentHeader> getAllDocumentHeaders() {
        List<DocumentHeader> documentHeaders = new ArrayList<DocumentHeader>();
        Collection<File> docsFiles = getUrlFileMap().values();

        for (File docFile : docsFiles) {
            DocumentHeader documentHeader = asciiDocService.getDocumentHeader(docFile, getType());
            documentHeaders.add(documentHeader);
        }

        return documentHeaders;
    }

    public URI resolveImage(String imageDirKey, String imageName){
        URI image = null;
        try {
            ResourcePatternResolver imageResourceResolver = new PathMatchingResourcePatternResolver();
            // Tries each repository in turn and stops at the first whose pattern finds an image
            // inside that repository's directory.
            for (BroadleafGitRepository gitRepository : getRepositoryMap().values()) {
                String dirPath = gitRepository.getRepositoryDirectoryFile().getAbsolutePath();
                String imageAntPath = dirPath + "/**/guides/" + imageDirKey + "/_img/" + imageName;
                org.springframework.core.io.Resource[] imgResource = imageResourceResolver.getResources("file:" + imageAntPath);
                // Only the first match is checked, and a match that resolves outside the
                // repository directory is skipped so the next repository is tried.
                if (ArrayUtils.isNotEmpty(imgResource)
                        && isWithinDirectory(imgResource[0].getFile(), gitRepository.getRepositoryDirectoryFile())) {
                    image = imgResource[0].getURI();
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return image;
    }

    private static boolean isWithinDirectory(File file, File directory) throws IOException {
        // The trailing separator keeps a sibling such as /repo-old from counting as inside /repo.
        String basePath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Normalises a name into a URL segment, and name must be non-null. Example: "/Getting
     * Started.adoc" loses the slash, becomes "getting started.adoc", then "getting-started.adoc",
     * and finally "getting-started".
     */
    public static String sanitizeString(String name){
        if(name.startsWith("/")){
            name = name.substring(1);
        }

        name = name.trim().toLowerCase();

        if(name.contains(" ")){
            name = name.replace(" ", "-");
        }

        if(name.contains(".")){
            // Cuts at the first dot, so "a.b.c" becomes "a".
            name = name.substring(0, name.indexOf("."));
        }

        return name;
    }
}
