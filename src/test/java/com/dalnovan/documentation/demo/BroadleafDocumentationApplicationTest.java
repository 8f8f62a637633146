/*
 * Starts the whole Spring Boot application and drives it through MockMvc against a real local git
 * repository. Once per class, the sample guide folder is copied into a temporary directory,
 * committed, and given a branch named 5.0. System properties then point the catalog-management
 * repository URL, the download path and the password at that directory. Before each test a refresh
 * request makes the application load the guide, so every test sees it loaded whatever the run
 * order. The tests check the overview model and HTML, page lookup by alias and by number, pages
 * and versions that do not exist, and image serving with rejected paths.
 */
package com.dalnovan.documentation.demo;

import com.dalnovan.documentation.domain.BroadleafGuideMenu;
import com.dalnovan.documentation.domain.BroadleafGuideType;
import com.dalnovan.documentation.domain.BroadleafVersionSelector;
import com.dalnovan.documentation.web.BroadleafGuideDocumentDTO;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.eclipse.jgit.api.Git;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The application as it starts, serving the sample guide from a repository that the test makes.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = BroadleafDocumentationApplication.class)
@AutoConfigureMockMvc
public class BroadleafDocumentationApplicationTest {

    /**
     * Resolved against the working directory of the test run. Its image file is also read
     * directly, to compare against the served bytes.
     */
    private static final File SAMPLE_GUIDE = new File("stubs/catalog-management-guide");

    /**
     * Class-level, so the repository made once in createGuideRepository lasts for every test of
     * the class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @Autowired
    private MockMvc mockMvc;

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh session that all
     * of its requests share.
     */
    private final MockHttpSession session = new MockHttpSession();

    @BeforeClass
    public static void createGuideRepository() throws Exception {
        File source = folder.newFolder("source");
        FileUtils.copyDirectory(SAMPLE_GUIDE, source);
        Git git = Git.init().setDirectory(source).call();
        git.add().addFilepattern(".").call();
        git.commit().setMessage("Sample guide").call();
        // Leaves the repository with a single branch named 5.0, the version the tests request and
        // the folder the clone later lands in.
        git.branchRename().setNewName("5.0").call();
        // Spring reads these properties when the context is built. That happens when a test
        // instance is prepared, which comes after this static method runs.
        System.setProperty("github.catalog-management.url", source.getAbsolutePath());
        System.setProperty("github.download.path", folder.getRoot().getAbsolutePath() + "/downloads");
        System.setProperty("github.password", "test");
    }

    @Before
    public void refresh() throws Exception {
        // Every test starts from a loaded guide, whatever ran before it.
        mockMvc.perform(request("/documentation/refresh")).andExpect(status().isOk());
    }

    /**
     * The controller reads the servlet path, which MockMvc leaves empty unless it is given. Every
     * request of a test is made in one user's session.
     */
    private MockHttpServletRequestBuilder request(String path) {
        return get(path).servletPath(path).session(session);
    }

    @Test
    public void refreshRendersTheOverviewWithMenuAndBookList() throws Exception {
        MvcResult result = mockMvc.perform(request("/documentation/refresh")).andExpect(status().isOk()).andReturn();
        // After refresh, a git clone sits under the download path in catalog-management/5.0.
        assertTrue(new File(folder.getRoot(), "downloads/catalog-management/5.0/.git").isDirectory());
        assertEquals(Collections.singletonList(BroadleafGuideType.CATALOG_MANGEMENT), result.getModelAndView().getModel().get("bookList"));
        BroadleafGuideMenu menu = (BroadleafGuideMenu) result.getModelAndView().getModel().get("guideMenu");
        // Chapter keys come in menu order, with Basics before Products.
        assertEquals(Arrays.asList("Basics", "Products"), Arrays.asList(menu.getChapterMap().keySet().toArray()));
        BroadleafVersionSelector versionSelector = (BroadleafVersionSelector) result.getModelAndView().getModel().get("versionSelector");
        // The only branch is 5.0, so the selector's current version is 5.0.
        assertEquals(Double.valueOf(5.0), versionSelector.getCurrentVersion());
        String html = result.getResponse().getContentAsString();
        // The rendered overview holds the guide heading, its book-list entry, and a menu link
        // built from the chapter, section and page of the sample guide.
        assertTrue(html.contains("<h1>Catalog Management</h1>"));
        assertTrue(html.contains("<li>Catalog Management</li>"));
        assertTrue(html.contains("href=\"/documentation/catalog-management/products/product-basics/pricing\">Pricing</a>"));
    }

    @Test
    public void pageIsServedForEveryFormOfItsVersion() throws Exception {
        // The same page is requested by the alias current and by the number 5.0. Both must resolve
        // to the one guide and render the same content.
        for (String version : Arrays.asList("current", "5.0")) {
            MvcResult result = mockMvc.perform(request("/documentation/catalog-management/basics/getting-started/introduction")
                    .param("version", version)).andExpect(status().isOk()).andReturn();
            BroadleafGuideDocumentDTO document = (BroadleafGuideDocumentDTO) result.getModelAndView().getModel().get("doc_content");
            assertEquals("Introduction to the Catalog", document.getHeader().getTitle());
            // Breadcrumbs are the chapter title and then the section title of the page.
            assertEquals(Arrays.asList("Basics", "Getting Started"), result.getModelAndView().getModel().get("blDocumentationBreadcrumbs"));
            String html = result.getResponse().getContentAsString();
            assertTrue(html.contains("<h2>Categories</h2>"));
            assertTrue(html.contains("href=\"/documentation/catalog-management/products/product-basics/creating-products\">Creating products</a>"));
        }
    }

    @Test
    public void unknownPageOrVersionRendersWithoutContent() throws Exception {
        // A path that matches no page still returns 200 and renders the menu, but the model has no
        // doc_content.
        MvcResult result = mockMvc.perform(request("/documentation/catalog-management/basics/nothing/here"))
                .andExpect(status().isOk()).andReturn();
        assertNull(result.getModelAndView().getModel().get("doc_content"));
        assertTrue(result.getResponse().getContentAsString().contains(">Getting Started</a>"));
        // latest is neither a number nor an alias of any guide, so this page also renders without
        // content.
        result = mockMvc.perform(request("/documentation/catalog-management/basics/getting-started/introduction").param("version", "latest"))
                .andExpect(status().isOk()).andReturn();
        assertNull(result.getModelAndView().getModel().get("doc_content"));
    }

    @Test
    public void imageIsServedFromTheGuideAndPathsLeavingItAreRejected() throws Exception {
        // Expected bytes are read from the sample folder, which holds the same file the clone
        // does.
        byte[] expected = Files.readAllBytes(new File(SAMPLE_GUIDE, "guides/catalog-management/_img/product-list.png").toPath());
        MvcResult result = mockMvc.perform(request("/images/catalog-management/product-list.png")).andExpect(status().isOk()).andReturn();
        assertArrayEquals(expected, result.getResponse().getContentAsByteArray());
        // A path containing .. or a drive-like segment gets 404 instead of a file.
        mockMvc.perform(request("/images/catalog-management/../_img/product-list.png")).andExpect(status().isNotFound());
        mockMvc.perform(request("/images/catalog-management/c:/product-list.png")).andExpect(status().isNotFound());
    }
}
