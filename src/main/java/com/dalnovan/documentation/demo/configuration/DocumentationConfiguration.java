package com.dalnovan.documentation.demo.configuration;

import com.dalnovan.documentation.domain.BroadleafGuide;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DocumentationConfiguration {

    private static final Log LOG = LogFactory.getLog(DocumentationConfiguration.class);

    //Update this list to reflect custom documentation
    @Bean(name = "blGuides")
    List<BroadleafGuide> broadleafGuideList() {
        List<BroadleafGuide> guides = new ArrayList<>();
        return guides;
    }

}
