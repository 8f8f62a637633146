/*
 * Builds the documentation guides that the application serves from Spring configuration. The
 * catalog management guide is created as its own bean, with its repository location read from
 * properties, and is then collected into the list bean named blGuides. The repository properties
 * are injected into fields before either bean method runs.
 */
package com.dalnovan.documentation.demo.configuration;

import com.dalnovan.documentation.domain.BroadleafGitRepository;
import com.dalnovan.documentation.domain.BroadleafGuide;
import com.dalnovan.documentation.service.BroadleafGitHubService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DocumentationConfiguration {

    private static final Log LOG = LogFactory.getLog(DocumentationConfiguration.class);

    @Value("${github.catalog-management.url}")
    protected String catalogManagementUrl;

    @Value("${github.catalog-management.branch}")
    protected String catalogManagementBranch;

    /**
     * The trailing colon lets this property be absent without failing startup.
     */
    @Value("${github.catalog-management.tag:}")
    protected String catalogManagementTag;

    //Update this list to reflect custom documentation
    @Bean(name = "blGuides")
    List<BroadleafGuide> broadleafGuideList() {
        List<BroadleafGuide> guides = new ArrayList<>();
        // Inside a @Configuration class this call is routed through the container, so the list
        // holds the same singleton guide bean rather than a new object.
        guides.add(catalogManagementGuide());
        return guides;
    }

    /**
     * A bean, so that the guide's asciiDocService is injected.
     */
    @Bean
    BroadleafGuide catalogManagementGuide() {
        BroadleafGuide guide = new BroadleafGuide();
        // The same path constant serves both as the guide type and as the key of its single
        // repository.
        guide.setType(BroadleafGitHubService.CATALOG_MERCH_SEO_PATH);
        guide.setVersion(5.0);
        // Registers this guide under the default alias "current".
        guide.setAlias(BroadleafGuide.BROADLEAF_REQUEST_DEFAULT_GUIDE_VERSION_KEY);
        guide.getRepositoryMap().put(BroadleafGitHubService.CATALOG_MERCH_SEO_PATH,
                new BroadleafGitRepository(catalogManagementUrl, catalogManagementBranch, catalogManagementTag));
        return guide;
    }

}
