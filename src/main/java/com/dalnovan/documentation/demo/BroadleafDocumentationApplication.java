/*
 * Boots the documentation site as a Spring Boot application: main builds the application from this
 * configuration class with the startup banner turned off and runs it. The annotations scan the
 * documentation packages for components such as the controller and load further beans from an XML
 * context on the classpath.
 */
package com.dalnovan.documentation.demo;

import org.springframework.boot.Banner;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.support.SpringBootServletInitializer;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

@Configuration
@EnableAutoConfiguration(excludeName = "org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration", exclude={DataSourceAutoConfiguration.class})
@ComponentScan(basePackages = {"com.dalnovan.documentation"})
@ImportResource("classpath:documentation-standalone-applicationContext.xml")
public class BroadleafDocumentationApplication extends SpringBootServletInitializer {
    public static void main(String[] args) {
        configureApplication(new SpringApplicationBuilder()).run(args);
    }

    private static SpringApplicationBuilder configureApplication(SpringApplicationBuilder builder) {
        return builder.sources(BroadleafDocumentationApplication.class).bannerMode(Banner.Mode.OFF);
    }
}
